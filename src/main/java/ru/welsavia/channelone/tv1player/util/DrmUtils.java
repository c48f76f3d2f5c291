/*
 * Maps a DRM scheme name to the UUID that ExoPlayer expects. The three known names match in any
 * letter case; any other text is parsed as a UUID, and text that doesn't parse becomes
 * UnsupportedDrmException.
 */
package ru.welsavia.channelone.tv1player.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.UUID;

public class DrmUtils {

    /**
     * The UUID of a DRM scheme: "widevine", "playready", "clearkey" or a UUID string.
     */
    public static UUID getDrmUuid(String drmScheme) throws UnsupportedDrmException {
        // A null scheme throws NullPointerException here, before any case is tried.
        switch (drmScheme.toLowerCase()) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    return UUID.fromString(drmScheme);
                } catch (RuntimeException e) {
                    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                }
        }
    }
}
