// Stand-in for com.google.android.exoplayer2.ext.cast.MediaItemConverter of ExoPlayer's cast
// extension (not served): converts between ExoPlayer's media items and cast queue items.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.gms.cast.MediaQueueItem;

public interface MediaItemConverter {
    MediaQueueItem toMediaQueueItem(MediaItem mediaItem);

    MediaItem toMediaItem(MediaQueueItem mediaQueueItem);
}
