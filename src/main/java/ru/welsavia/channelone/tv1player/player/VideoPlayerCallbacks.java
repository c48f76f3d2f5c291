/*
 * Declares the setters for individual VideoPlayer event listeners: skipping, volume, duration,
 * state, quality, metadata, subtitles, buffering, seeking, errors and video resolution. It also
 * declares setCallbacksListener, which takes a single PlayerCallbacks. VideoPanelPresenter uses a
 * VideoPlayer method of that same name, passing a VideoPlayerListener in start() and null in
 * stop().
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * Registration points for player event listeners, exposed through ValvoroTvPlayerApi.
 */
interface VideoPlayerCallbacks {

    void setOnSkipPreviousListener(final VideoPlayer.OnSkipPreviousListener listener);

    void setOnSkipNextListener(final VideoPlayer.OnSkipNextListener listener);

    void setOnVolumeChangedListener(final VideoPlayer.OnVolumeChangedListener listener);

    void setOnDurationChangeListener(final VideoPlayer.OnDurationChangeListener listener);

    void setOnStateChangedListener(final VideoPlayer.OnStateChangedListener listener);

    void setOnQualityChangeListener(final VideoPlayer.OnQualityChangeListener listener);

    void setOnMetadataChangeListener(final VideoPlayer.OnMetadataChangeListener listener);

    void setOnSubtitlesAvailableListener(final VideoPlayer.OnSubtitlesAvailableListener listener);

    void setOnCaptionsChangeListener(final VideoPlayer.OnSubtitlesChangeListener listener);

    void setOnBufferingChangedListener(final VideoPlayer.OnBufferingChangedListener listener);

    void setOnSeekingListener(final VideoPlayer.OnSeekingListener listener);

    void setOnFetchAvailableQualitiesListener(final VideoPlayer.OnFetchAvailableQualitiesListener listener);

    void setOnErrorListener(final VideoPlayer.OnErrorListener listener);

    /**
     * Accepts the PlayerCallbacks type that VideoPanelPresenter.VideoPlayerListener implements,
     * which covers preparation, start, pause, seek, time, buffering, mute and subtitle events.
     */
    void setCallbacksListener(final PlayerCallbacks callbacks);

    void onVideoResolutionChangedListener(final VideoPlayer.OnVideoResolutionChangedListener listener);
}
