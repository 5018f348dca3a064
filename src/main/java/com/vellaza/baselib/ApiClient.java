/*
 * Hands out one shared Retrofit ApiService, built on first use and rebuilt whenever the
 * api.base.url property differs from the address the cached one was built with. getApiService is
 * synchronized, so concurrent callers never build two at once and always get a matching pair of
 * service and address.
 */
package com.vellaza.baselib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the task server's ApiService. The server's address is the system property
 * api.base.url, by default this machine's port 8080.
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "api.base.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static ApiService apiService;
    private static String apiBaseUrl;

    public static synchronized ApiService getApiService() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Comparing with apiBaseUrl lets a changed system property take effect on the next call.
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            // The XXX pattern reads and writes a zone offset such as +05:30, or Z for UTC, after
            // the seconds.
            Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Callbacks run on the main thread, where the screens update their views.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(mainHandler::post)
                    .build();
            apiService = retrofit.create(ApiService.class);
            // Set together with apiService, so the two fields always describe the same instance.
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }
}
