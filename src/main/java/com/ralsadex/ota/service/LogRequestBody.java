/*
 * OkHttp request body that sends a fixed string as application/json; contentLength is not
 * overridden, so it stays -1 and OkHttp sends the body without a known length.
 */
package com.ralsadex.ota.service;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class LogRequestBody extends RequestBody {
    final LogReportService service;
    final String content;

    public LogRequestBody(LogReportService service, String content) {
        this.service = service;
        this.content = content;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/json");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        sink.write(content.getBytes());
        sink.flush();
        sink.close();
    }
}
