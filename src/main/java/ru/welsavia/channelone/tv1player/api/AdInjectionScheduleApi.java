/*
 * Retrofit endpoint that GETs an ad injection schedule from a full URL given per call and parses
 * it into AdInjectSchedule.
 */
package ru.welsavia.channelone.tv1player.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import ru.welsavia.channelone.tv1player.api.entries.AdInjectSchedule;

public interface AdInjectionScheduleApi {
    @GET
    Call<AdInjectSchedule> getAdInjectionSchedule(@Url String reviverUrl);
}
