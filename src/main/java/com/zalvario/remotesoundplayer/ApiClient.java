/*
 * Holds one lazily created Retrofit client whose SoundApi sends requests to the base URL and turns
 * JSON bodies into Gson objects. getInstance is synchronized, so concurrent first calls still
 * build only one.
 */
package com.zalvario.remotesoundplayer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient
{
    // The sound server: the stand-in in stubs/soundserver listens here
    private static final String BASE_URL = "http://localhost:8080/";

    private static ApiClient instance;
    private final SoundApi api;

    private ApiClient()
    {
        api = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SoundApi.class);
    }

    public static synchronized ApiClient getInstance()
    {
        if (instance == null)
        {
            instance = new ApiClient();
        }
        return instance;
    }

    public SoundApi getApi()
    {
        return api;
    }
}
