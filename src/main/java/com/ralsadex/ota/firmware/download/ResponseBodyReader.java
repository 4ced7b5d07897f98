/*
 * Turns an HTTP response body into a string through StreamUtils, passing the repository's
 * spopListener, and closes the body whether or not reading succeeds.
 */
package com.ralsadex.ota.firmware.download;

import java.io.InputStream;

import okhttp3.ResponseBody;

import com.ralsadex.ota.utils.StreamUtils;

import rx.functions.Func1;

final class ResponseBodyReader implements Func1<ResponseBody, String> {
    final FirmwareRepositoryImpl repository;

    ResponseBodyReader(FirmwareRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public String call(ResponseBody responseBody) {
        try {
            InputStream inputStream = responseBody.byteStream();
            return StreamUtils.readStream(inputStream, repository.spopListener, null);
        } catch (Exception e) {
            // Checked failures are wrapped so the function can throw them, and Rx delivers them as
            // onError.
            throw new RuntimeException(e);
        } finally {
            responseBody.close();
        }
    }
}
