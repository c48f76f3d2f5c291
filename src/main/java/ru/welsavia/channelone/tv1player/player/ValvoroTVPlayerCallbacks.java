/*
 * Declares the setters through which a host registers listeners for full-screen, visibility,
 * toolbar, seek-permission, buffering and advert events. ValvoroTvPlayerApi inherits these
 * setters, so the full player API carries every one of them.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

public interface ValvoroTVPlayerCallbacks {

    void setOnFullScreenChangeListener(OnFullScreenChangeListener listener);

    void setOnVisibilityChangeListener(OnVisibilityChangeListener listener);

    void setToolbarListener(ValvoroPlayerToolbarListener toolbarListenerView);

    void setOnSeekAllowedChangeListener(ValvoroTvPlayerApi.OnSeekAllowedChangeListener listener);

    void setBufferingPlayerListener(BufferingPlayerListener listener);

    public void setAdEventsListener(AdEventsListener adEventsListener);

}
