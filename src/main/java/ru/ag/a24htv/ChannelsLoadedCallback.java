/*
 * Single no-argument callback signalled when channels finish loading.
 */
package ru.ag.a24htv;

public interface ChannelsLoadedCallback {
    void callback();
}
