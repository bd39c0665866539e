/*
 * Declares Retrofit GET endpoints that return raw, unparsed response bodies: one at a fixed path
 * and one whose URL is supplied per call.
 */
package com.daldaro.one.daily.appUtilities;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiInterface {

    String key = "key=YOUR_SERVER_KEY";

    /**
     * A leading slash resolves from the host root, dropping the base URL's folder path.
     */
    @GET("/resource/example.zip")
    Call<ResponseBody> downloadFileWithFixedUrl();

    // Dynamic URL
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

}
