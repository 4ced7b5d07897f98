/*
 * Turns a Retrofit response body into one String by reading it line by line, then closes the
 * reader and the body once the stream ends.
 */
package com.ralsadex.ota.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class StringBodyConverter implements Converter<ResponseBody, String> {
    final StringConverterFactory factory;

    StringBodyConverter(StringConverterFactory factory) {
        this.factory = factory;
    }

    // Reads the whole body as text, joining lines without line breaks.
    @Override
    public String convert(ResponseBody responseBody) throws IOException {
        // With no charset given, InputStreamReader uses the platform default, which on Android is
        // UTF-8. The charset the body declares is not used.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
        StringBuilder stringBuilder = new StringBuilder();
        while(true) {
            String readLine = bufferedReader.readLine();
            // readLine strips both "\n" and "\r\n", so a body of "a\r\nb\n" becomes "ab", and an
            // empty body becomes "".
            if(readLine != null) {
                stringBuilder.append(readLine);
                continue;
            }

            break;
        }

        bufferedReader.close();
        responseBody.close();
        return stringBuilder.toString();
    }
}
