/*
 * Hostname check that accepts exactly what the platform's default HTTPS verifier accepts for the
 * given host and session.
 */
package com.ralsadex.mibc.library.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the server certificate against the host name with the platform's verifier.
 */
class ConnectionHostnameVerifier implements HostnameVerifier {

    final PushNetwork network;

    ConnectionHostnameVerifier(PushNetwork network) {
        this.network = network;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The default is fetched on every call, so a verifier set as default later applies here
        // too.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
