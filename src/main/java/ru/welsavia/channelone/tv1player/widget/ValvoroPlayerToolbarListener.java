/*
 * Lets the control panel show or hide an external toolbar.
 */
package ru.welsavia.channelone.tv1player.widget;

public  interface ValvoroPlayerToolbarListener {
    void hide();
    void show();
}
