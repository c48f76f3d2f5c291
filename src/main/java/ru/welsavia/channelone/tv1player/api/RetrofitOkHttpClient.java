/*
 * Lazily builds one Retrofit instance, backed by one OkHttpClient, and returns that same instance
 * on every later call. Only the timeouts and context from the first call are used; arguments on
 * later calls are ignored. Gson parses responses using a fixed date format, and a disk cache is
 * added when a context is given.
 */
package ru.welsavia.channelone.tv1player.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitOkHttpClient {
    /**
     * 15 × 1024 × 1024 = 15,728,640 bytes of disk cache.
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 15;

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final String STAB_URL = "https://example.com/";

    private static Retrofit retrofit;

    //Singleton
    private static OkHttpClient okHttpClient;

    public static Retrofit getClient(final Context context, long okhttp_coonect_timeout, long okhttp_read_timeout) {
        if (retrofit == null) {
            if (okHttpClient == null) okHttpClient = createOkHttpClient(context, okhttp_coonect_timeout, okhttp_read_timeout);
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl(STAB_URL)
                    .client(okHttpClient)
                    .addConverterFactory(createConverterFactory())
                    .build();
        }

        return retrofit;
    }

    private static Converter.Factory createConverterFactory() {
        Gson gson = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();
        return GsonConverterFactory.create(gson);
    }

    private static OkHttpClient createOkHttpClient(final Context context, long okhttp_coonect_timeout, long okhttp_read_timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(okhttp_coonect_timeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(okhttp_read_timeout, TimeUnit.MILLISECONDS);

        // A null context leaves the client without a disk cache.
        builder.cache(context != null ? createCache(context) : null);

        // OkHttp rejects a protocol list without HTTP/1.1, so it stays alongside HTTP/2.
        List<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);
        protocolList.add(Protocol.HTTP_2);

        builder.protocols(protocolList);


        return builder.build();
    }

    private static Cache createCache(final Context context) {
        return new Cache(context.getCacheDir(), MAX_CACHE_SIZE);
    }
}
