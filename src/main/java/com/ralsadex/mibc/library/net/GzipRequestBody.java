/*
 * Wraps another request body and compresses its bytes with gzip while they are written, keeping
 * the wrapped body's media type.
 */
package com.ralsadex.mibc.library.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Sends the wrapped body gzip-compressed (for the "Content-Encoding: gzip" header). The
 * compressed length is not known in advance.
 */
class GzipRequestBody extends RequestBody {

    final PushNetwork network;
    private final RequestBody body;

    GzipRequestBody(PushNetwork network, RequestBody body) {
        this.network = network;
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // -1 marks the length as unknown, so OkHttp streams the body in chunks.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(gzipSink);
        // Closing writes the gzip trailer; without it the server would receive a truncated stream.
        gzipSink.close();
    }
}
