/*
 * Lazily builds one shared Retrofit instance with Gson conversion over one shared OkHttpClient,
 * and hands both out to callers such as ValvoroTrackingNetworkClient. The first getClient call
 * also calls getOkHttpClient, so both static fields are filled on first use. Every later call
 * returns those same objects.
 */
package ru.welsavia.channelone.tv1player.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A plain Retrofit client (no cache, default timeouts) for calls with full URLs: the remote
 * config, the EPG, the AdFox id.
 */
public class RetrofitSimpleClient {

    /**
     * Retrofit's builder needs a base URL, but a call given an absolute URL goes to that URL
     * instead.
     */
    private static final String STAB_URL = "https://example.com/";

    private static Retrofit retrofit;

    private static OkHttpClient okHttpClient;

    public static Retrofit getClient() {
        if (retrofit == null) {
            Gson gson = new GsonBuilder().create();
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl(STAB_URL)
                    .client(getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().build();
        }
        return okHttpClient;
    }
}
