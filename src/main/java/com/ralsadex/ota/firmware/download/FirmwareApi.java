/*
 * Retrofit interface that the firmware repository builds against a server base URL. Four calls
 * send update-check or download-request parameters as query or form fields, each with a User-Agent
 * header, and return the raw body as an RxJava 1 Observable. A ranged GET to an absolute URL
 * fetches one byte span of the package.
 */
package com.ralsadex.ota.firmware.download;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

interface FirmwareApi{

	@GET("checkv2.php")
	Observable<ResponseBody> checkV2(@Header("User-Agent") String agent, @QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("checkm.php")
	Observable<ResponseBody> postCheck(@Header("User-Agent") String agent, @FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("check_new.php")
	Observable<ResponseBody> postCheckNew(@Header("User-Agent") String agent, @FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("download_requestm.php")
	Observable<ResponseBody> postDownloadRequest(@Header("User-Agent") String agent, @FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("download_request_new.php")
	Observable<ResponseBody> postDownloadRequestNew(@Header("User-Agent") String agent, @FieldMap Map<String, String> params);

	/**
	 * Streaming returns the body without buffering it, so a large span can be read as it arrives.
	 */
	@GET
	@Headers({"Accept:*/*", "Cache-Control:no-cache"})
	@Streaming
	Observable<ResponseBody> downloadRange(@Url String url, @Header("Range") String range);


}
