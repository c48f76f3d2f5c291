/*
 * Fetches the advertising ID on a background task and caches it in a process-wide singleton.
 * setupAdvertisingString starts the fetch, and the result reaches id on the main thread through
 * onPostExecute. getAdvertisingId therefore returns null until the task finishes. After that it
 * returns an empty string when ad tracking is limited or the lookup failed, and the ID otherwise.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {

    private static volatile AdvertisingIdHelper instance;
    private String id = null;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock let
     * only one instance be created even when threads race here.
     */
    public static AdvertisingIdHelper getInstance() {
        AdvertisingIdHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (AdvertisingIdHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdvertisingIdHelper();
                }
            }
        }
        return localInstance;
    }

    public String getAdvertisingId() {
        return id;
    }

    public void setupAdvertisingString(Context context) {
        // Only a null id starts a fetch. Calls made before the first task finishes each start
        // another task, because id stays null until onPostExecute runs.
        if (id == null) {
            new GetGAIDTask(context).execute();
        }
    }

    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        private Context context;

        GetGAIDTask(Context c) {
            context = c;
        }

        protected String doInBackground(String... params) {
            AdvertisingIdClient.Info info = null;
            try {
                // Passes the application context, so the task keeps no reference to the caller's
                // own context for the lookup.
                info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                if (info.isLimitAdTrackingEnabled()) {
                    return "";
                }
            } catch (IOException e) {
                Loggi.e("IO_EXCEPTION: ", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_NOT_AVAILABLE: ", e);
            } catch (GooglePlayServicesRepairableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_REPAIRABLE: ", e);
            } catch (Exception e) {
                Loggi.e("EXCEPTION: ", e);
            }
            // If an exception was thrown after info was obtained, info still holds it and its ID
            // is returned; if the lookup itself failed, info is null and the result is an empty
            // string.
            return (info != null) ? info.getId() : "";
        }


        @Override
        protected void onPostExecute(final String GAID) {
            id = GAID;
        }

    }
}
