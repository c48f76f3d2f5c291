// Stand-in for com.google.android.exoplayer2.ext.cast.CastPlayer of ExoPlayer's cast extension
// (not served). No cast device can be had here: the player keeps its queue, position and
// play-when-ready state locally, and its session is available only while the cast context's
// session manager holds a connected cast session.
package com.google.android.exoplayer2.ext.cast;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastPlayer {
    private final SessionManager sessionManager;
    private final MediaItemConverter mediaItemConverter;
    private final CopyOnWriteArrayList<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaItem> mediaItems = new ArrayList<>();
    @Nullable private SessionAvailabilityListener sessionAvailabilityListener;
    private int currentMediaItemIndex;
    private long positionMs;
    private boolean playWhenReady;

    public CastPlayer(CastContext castContext, MediaItemConverter mediaItemConverter) {
        this.sessionManager = castContext.getSessionManager();
        this.mediaItemConverter = mediaItemConverter;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    /**
     * Never called here; the library calls it as cast sessions start and end.
     */
    public void setSessionAvailabilityListener(@Nullable SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    public boolean isCastSessionAvailable() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        setMediaItems(mediaItems, 0, 0);
    }

    /**
     * The converter's results are dropped and nothing reaches a receiver; the library loads the
     * converted queue onto the session's remote media client.
     */
    public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        for (MediaItem item : mediaItems) {
            mediaItemConverter.toMediaQueueItem(item);
        }
        this.mediaItems.clear();
        this.mediaItems.addAll(mediaItems);
        currentMediaItemIndex = startIndex;
        positionMs = startPositionMs;
    }

    public void prepare() {
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (Player.Listener listener : listeners) {
            listener.onPlayWhenReadyChanged(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getMediaItemCount() {
        return mediaItems.size();
    }

    public int getCurrentMediaItemIndex() {
        return currentMediaItemIndex;
    }

    @Nullable
    public MediaItem getCurrentMediaItem() {
        return currentMediaItemIndex < mediaItems.size() ? mediaItems.get(currentMediaItemIndex) : null;
    }

    /**
     * Stays at the start position given to setMediaItems, whereas the library reads the receiver's
     * playback position.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    public long getContentPosition() {
        return positionMs;
    }
}
