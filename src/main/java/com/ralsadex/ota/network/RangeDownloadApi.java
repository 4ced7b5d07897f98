/*
 * Retrofit interface that fetches part of the file at a relative path. It passes the caller's
 * Range value, such as "bytes=1024-", as the Range header unchanged.
 */
package com.ralsadex.ota.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface RangeDownloadApi {
    /**
     * Streaming leaves the body unbuffered, so it is read from the socket only as the caller
     * consumes it.
     */
    @GET(value = "{path}")
    @Headers(value = {"Accept:*/*", "Cache-Control:no-cache", "Charset:UTF-8"})
    @Streaming
    Call<ResponseBody> downloadRange(@Path(value = "path") String path, @Header(value = "Range") String range);
}
