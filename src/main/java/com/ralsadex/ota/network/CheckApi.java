/*
 * Retrofit interface for an update check and for pushing info. The check is a GET that carries the
 * caller's User-Agent and query map. The push is a form-encoded POST. Both return the raw
 * ResponseBody.
 */
package com.ralsadex.ota.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface CheckApi {
    @GET(value = "check.php")
    @Headers(value = {"Accept:*/*", "Cache-Control:no-cache"})
    Call<ResponseBody> checkUpdate(@Header(value = "User-Agent") String userAgent, @QueryMap Map<String, String> query);

    /**
     * FieldMap only works with FormUrlEncoded, and each entry is sent as an encoded name=value
     * field.
     */
    @FormUrlEncoded
    @POST(value = "push_info.php")
    Call<ResponseBody> pushInfo(@FieldMap Map<String, String> fields);
}
