#!/usr/bin/env python3
# Writes a plain solid-colour placeholder PNG: png.py OUT.png SIZE RRGGBB
import struct, sys, zlib
out, size, rgb = sys.argv[1], int(sys.argv[2]), bytes.fromhex(sys.argv[3])
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
raw = b''.join(b'\0' + rgb * size for _ in range(size))
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
