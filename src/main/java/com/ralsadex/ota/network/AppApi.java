/*
 * Retrofit interface for app endpoints, resolved against the Retrofit instance's base URL. It
 * lists app updates as an RxJava Observable, uploads user data as a JSON body, and fetches app
 * detail as a Call.
 */
package com.ralsadex.ota.network;

import com.ralsadex.ota.model.AppListResponse;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AppApi {
    /**
     * Each map entry becomes one query parameter.
     */
    @GET(value = "checkNewList")
    Observable<AppListResponse> getAppList(@QueryMap HashMap<String, String> query);

    @Headers(value = {"Accept:*/*", "Connection:close", "Content-Type:application/json", "Cache-Control:no-cache"})
    @POST(value = "uploadUserData")
    Observable<ResponseBody> uploadUserData(@Body RequestBody body);

    /**
     * Both path segments are URL-encoded. The String result needs a String converter such as
     * StringConverterFactory.
     */
    @GET(value = "appDetail/{id}/{language}")
    Call<String> getAppDetail(@Path(value = "id") String id, @Path(value = "language") String language);
}
