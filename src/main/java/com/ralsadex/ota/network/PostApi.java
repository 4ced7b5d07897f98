/*
 * Retrofit interface that posts to a relative path chosen by the caller, either as form fields or
 * as a JSON RequestBody. Both variants send the caller's User-Agent with a fixed header set that
 * includes Connection close.
 */
package com.ralsadex.ota.network;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PostApi {
    /**
     * The path value is URL-encoded as a single segment, so "a/b" is sent as "a%2Fb".
     */
    @FormUrlEncoded
    @Headers(value = {"Accept:*/*", "Connection:close", "Content-Type:application/x-www-form-urlencoded", "Cache-Control:no-cache"})
    @POST(value = "{path}")
    Call<ResponseBody> postForm(@Path(value = "path") String path, @Header(value = "User-Agent") String userAgent, @FieldMap Map<String, String> fields);

    @Headers(value = {"Accept:*/*", "Connection:close", "Content-Type:application/json", "Cache-Control:no-cache"})
    @POST(value = "{path}")
    Call<ResponseBody> postJson(@Path(value = "path") String path, @Header(value = "User-Agent") String userAgent, @Body RequestBody body);
}
