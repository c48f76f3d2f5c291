/*
 * Retrofit GET endpoints for the live stream list, a live stream session and its advert stream;
 * each takes its full URL at call time through @Url, so none depends on the base URL.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.entries.AdvertStream;
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamList;
import ru.welsavia.channelone.tv1player.api.entries.LiveStreamSession;

public interface LiveStreamApi {
    @GET
    Call<LiveStreamList> getStreamList(@Url String url);

    @GET
    Call<LiveStreamSession> getLiveStreamSession(@Url String url);

    @GET
    Call<AdvertStream> getAdvertisingForLiveSteaming(@Url String liveTokenDirectUrl);
}
