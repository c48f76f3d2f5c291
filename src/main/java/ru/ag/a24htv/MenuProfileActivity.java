/*
 * Changes ProfileActivity through two overrides: loadProfile goes straight to the list callback,
 * and startActivityForResult catches any intent aimed at MainActivity.
 */
package ru.ag.a24htv;

import android.content.Intent;

/**
 * The profile chooser opened from the main screen's menu and from settings. It lists the profiles
 * at once, even when a saved one could be restored, and a chosen profile goes back to the caller as
 * result 111 instead of opening MainActivity.
 */
public class MenuProfileActivity extends ProfileActivity {

    @Override
    protected void loadProfile(APICallback restored, APICallback lists) {
        // Both arguments are null, and the restore callback is never called.
        lists.callback(null, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Implicit intents have no component, so they pass through unchanged.
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
            setResult(111);
            finish();
        } else super.startActivityForResult(intent, requestCode);
    }
}
