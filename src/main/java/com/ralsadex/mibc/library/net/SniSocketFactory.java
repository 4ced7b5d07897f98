/*
 * Decorates another SSL socket factory. Cipher suite queries pass straight through; every
 * createSocket variant lets the delegate build the socket and then runs prepare on it with a host
 * name, so all sockets it hands out are set up the same way.
 */
package com.ralsadex.mibc.library.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory: every socket gets all the protocols it supports enabled and, when
 * sni is on, the server name of the host it connects to.
 */
class SniSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;
    private final boolean sni;

    SniSocketFactory(SSLSocketFactory delegate, boolean sni) {
        this.delegate = delegate;
        this.sni = sni;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return prepare(delegate.createSocket(s, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return prepare(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return prepare(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // For an address, getHostName supplies the name, which may cost a reverse lookup if the
        // address was created without one.
        return prepare(delegate.createSocket(host, port), host.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return prepare(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }

    private Socket prepare(Socket socket, String host) {
        // Sockets that are not SSLSocket come back unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Enables every protocol the socket supports, including any the provider leaves off by
            // default.
            sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
            // A null host skips SNI even when sni is true.
            if (sni && host != null) {
                // getSSLParameters returns a copy, so the server name only takes effect once the
                // copy is set back below.
                SSLParameters params = sslSocket.getSSLParameters();
                params.setServerNames(Collections.singletonList(new SNIHostName(host)));
                sslSocket.setSSLParameters(params);
            }
        }
        return socket;
    }
}
