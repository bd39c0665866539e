/*
 * Lazily builds one Retrofit instance for an Amazon S3 folder with a Gson converter and hands the
 * same instance to every later caller.
 */
package com.daldaro.one.daily.appUtilities;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The trailing slash lets a relative name passed as a dynamic URL resolve inside this folder
     * instead of replacing its last segment.
     */
    private static final String BASE_URL = "https://s3-us-west-2.amazonaws.com/dailypediaplus/AppDB/";
    private static Retrofit retrofit = null;
    private String TAG = getClass().getSimpleName();

    /**
     * Builds on the first call only; later calls return the cached instance.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }
        return retrofit;
    }
}
