/*
 * Supplies OkHttp clients with 30-second connect, write and read timeouts and with redirect
 * following turned off. The single enum constant builds one shared client when the enum class
 * initializes, and getHttpClient returns that same instance every time. getPublicHttpClient
 * instead builds a new client with the same settings on each call. A caller that uses it gets its
 * own connection pool and dispatcher rather than sharing the singleton's.
 */
package com.ralsadex.ota.network;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public enum HttpHelper {
    /**
     * The only constant. The JVM creates it once, on first use of the enum, and guarantees that
     * only one thread runs that initialization.
     */
    INSTANCE();

    private static final String AWS_CA = "-----BEGIN CERTIFICATE-----\nMIIE0zCCA7ugAwIBAgIQGNrRniZ96LtKIVjNzGs7SjANBgkqhkiG9w0BAQUFADCB\nyjELMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMR8wHQYDVQQL\nExZWZXJpU2lnbiBUcnVzdCBOZXR3b3JrMTowOAYDVQQLEzEoYykgMjAwNiBWZXJp\nU2lnbiwgSW5jLiAtIEZvciBhdXRob3JpemVkIHVzZSBvbmx5MUUwQwYDVQQDEzxW\nZXJpU2lnbiBDbGFzcyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0\naG9yaXR5IC0gRzUwHhcNMDYxMTA4MDAwMDAwWhcNMzYwNzE2MjM1OTU5WjCByjEL\nMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMR8wHQYDVQQLExZW\nZXJpU2lnbiBUcnVzdCBOZXR3b3JrMTowOAYDVQQLEzEoYykgMjAwNiBWZXJpU2ln\nbiwgSW5jLiAtIEZvciBhdXRob3JpemVkIHVzZSBvbmx5MUUwQwYDVQQDEzxWZXJp\nU2lnbiBDbGFzcyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9y\naXR5IC0gRzUwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCvJAgIKXo1\nnmAMqudLO07cfLw8RRy7K+D+KQL5VwijZIUVJ/XxrcgxiV0i6CqqpkKzj/i5Vbex\nt0uz/o9+B1fs70PbZmIVYc9gDaTY3vjgw2IIPVQT60nKWVSFJuUrjxuf6/WhkcIz\nSdhDY2pSS9KP6HBRTdGJaXvHcPaz3BJ023tdS1bTlr8Vd6Gw9KIl8q8ckmcY5fQG\nBO+QueQA5N06tRn/Arr0PO7gi+s3i+z016zy9vA9r911kTMZHRxAy3QkGSGT2RT+\nrCpSx4/VBEnkjWNHiDxpg8v+R70rfk/Fla4OndTRQ8Bnc+MUCH7lP59zuDMKz10/\nNIeWiu5T6CUVAgMBAAGjgbIwga8wDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8E\nBAMCAQYwbQYIKwYBBQUHAQwEYTBfoV2gWzBZMFcwVRYJaW1hZ2UvZ2lmMCEwHzAH\nBgUrDgMCGgQUj+XTGoasjY5rw8+AatRIGCx7GS4wJRYjaHR0cDovL2xvZ28udmVy\naXNpZ24uY29tL3ZzbG9nby5naWYwHQYDVR0OBBYEFH/TZafC3ey78DAJ80M5+gKv\nMzEzMA0GCSqGSIb3DQEBBQUAA4IBAQCTJEowX2LP2BqYLz3q3JktvXf2pXkiOOzE\np6B4Eq1iDkVwZMXnl2YtmAl+X6/WzChl8gGqCBpH3vn5fJJaCGkgDdk+bW48DW7Y\n5gaRQBi5+MHt39tBquCWIMnNZBU4gcmU7qKEKQsTb47bDN0lAtukixlE0kF6BWlK\nWE9gyn6CagsCqiUXObXbf+eEZSqVir2G3l6BFoMtEMze/aiCKm0oHw0LxOXnGiYZ\n4fQRbxC1lfznQgUy286dUV4otp6F01vvpX1FQHKOtw5rDgb7MzVIcbidJ4vEZV8N\nhnacRHr2lVz2XTIIM6RUthg/aFzyQkqFOFSDX9HoLPKsEdao7WNq\n-----END CERTIFICATE-----";
    /**
     * This is a number of seconds, applied separately to connect, write and read. The read timeout
     * counts idle time between reads. A response that delivers a byte every 29 seconds therefore
     * never times out, while a 31-second silence does.
     */
    private static final int DEFAULT_TIMEOUT = 30;
    private static final String HTTPS_CA = "-----BEGIN CERTIFICATE-----\nMIIC3DCCAkWgAwIBAgIJAIDzLtdDm7HbMA0GCSqGSIb3DQEBBQUAMIGGMQswCQYD\nVQQGEwJjbjERMA8GA1UECAwIc2hhbmdoYWkxETAPBgNVBAcMCHNoYW5naGFpMQww\nCgYDVQQKDANqcmQxCzAJBgNVBAsMAml0MREwDwYDVQQDDAhzdW1hc3RlcjEjMCEG\nCSqGSIb3DQEJARYUemhlbmdodWEuZ2FvQHRjbC5jb20wHhcNMTQwNDAxMDk1MjE4\nWhcNMjQwMzI5MDk1MjE4WjCBhjELMAkGA1UEBhMCY24xETAPBgNVBAgMCHNoYW5n\naGFpMREwDwYDVQQHDAhzaGFuZ2hhaTEMMAoGA1UECgwDanJkMQswCQYDVQQLDAJp\ndDERMA8GA1UEAwwIc3VtYXN0ZXIxIzAhBgkqhkiG9w0BCQEWFHpoZW5naHVhLmdh\nb0B0Y2wuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDoGt4xdnuyQUKO\nOA0M4dmP68J5DnA4h9HAQA2CQ/XNKrlWZStpRSwdu/L0tOcX5p4MCkZl+s3nBoDi\na8aPpb0o1+H7rni7MGu1J7jrM8VfFiQRax+Vdng5fp3MOMPyfM18jT74JEvs5ZNE\n+tiLy276jvUhJeNCfYi8p7LXtY4gnQIDAQABo1AwTjAdBgNVHQ4EFgQU/PjaB1g2\nMV8mUc4bKOOsFOBhUuowHwYDVR0jBBgwFoAU/PjaB1g2MV8mUc4bKOOsFOBhUuow\nDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOBgQDelYViG36LMa5sYhuphsv3\nsj6JpxUDon/Gd4CY7SYCTRQDSesPHtDj59QNaEEpgjL3IAd9H0SB/RLJZM3ZKOxb\ngVYP81g4CUCl+Kdmdf5DEPI2AE3b39O+XfXxtS3yNVeBviKuunizhz4vvxRIF68U\n7RHvNxZj9eZHU3o2sbaubg==\n-----END CERTIFICATE-----\n";

    public static SSLSocketFactory sslSocketFactory;
    private static final String TAG = "HttpHelper";
    /**
     * Assigned in the constructor and not reassigned afterwards. Every caller of getHttpClient
     * shares this client's connection pool and dispatcher.
     */
    private OkHttpClient okHttpClient;

    static {
        HttpHelper.sslSocketFactory = null;
    }

    private HttpHelper() {
        this.okHttpClient = null;
        // With followRedirects(false), a 3xx reply reaches the caller as it is, Location header
        // included, instead of being followed automatically.
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).followRedirects(false);
        this.okHttpClient = builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).build();
    }

    public OkHttpClient getHttpClient() {
        return this.okHttpClient;
    }

    /**
     * This repeats the constructor's settings in a separate chain. A change to the timeouts or the
     * redirect policy must be made in both places to keep the two kinds of client alike.
     */
    public OkHttpClient getPublicHttpClient() {
        return new OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).followRedirects(false).writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).build();
    }
}
