#!/bin/bash
# Makes the stand-in server's self-signed certificate for every name in stubs/hosts (SAN list):
# <dir>/keystore.p12 (key and certificate, used by StubServer) and <dir>/truststore.p12 (the
# certificate only, given to the app's or the tests' JVM as javax.net.ssl.trustStore).
# <dir>/stub.cer is the certificate in PEM (e.g. for curl --cacert). Nothing here is secret: the
# key is made fresh on each machine and never committed.
set -euo pipefail
cd "$(dirname "$0")/.."
D=${1:-target/stub-cert}
PASS=stubpass
mkdir -p "$D"
if [ -f "$D/truststore.p12" ] && [ "$D/truststore.p12" -nt stubs/hosts ]; then exit 0; fi
rm -f "$D/keystore.p12" "$D/truststore.p12" "$D/stub.cer"
san=$(awk '!/^#/ && NF>=2 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=updates.example, O=Stand-in server" -ext "san=$san,ip:127.0.0.1" \
  -keystore "$D/keystore.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -rfc -alias stub -keystore "$D/keystore.p12" -storepass "$PASS" -file "$D/stub.cer" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$D/stub.cer" \
  -keystore "$D/truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>/dev/null
