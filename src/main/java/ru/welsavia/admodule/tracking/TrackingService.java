/*
 * Background service that sends one HTTP request for a tracking URL passed in an Intent and
 * reports the outcome through an optional PendingIntent. TrackingHolder.fromIntent unpacks each
 * incoming Intent. onHandleIntent then builds a Retrofit client with the requested cookie and
 * user-agent settings and enqueues the call. The success callback, the failure callback and a URL
 * that does not start with "http" all end in sendPendingBroadcast, with TRACKING_RESULT_OK or
 * TRACKING_RESULT_ERROR as the result code. On Android 8.0 and later, onCreate first moves the
 * service into the foreground.
 */
package ru.welsavia.admodule.tracking;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.api.TrackingApi;

/**
 * Handles tracking media events
 */
public class TrackingService extends IntentService {
    private static final String BASE_URL_START = "http";

    /**
     * Extra keys a caller must use when building the Intent for this service, since fromIntent
     * reads exactly these.
     */
    public final static String EXTRA_TRACKING_URL = "tracking_url";
    public final static String EXTRA_TRACKING_TYPE = "tracking_type";
    public final static String EXTRA_PENDING_BROADCAST = "pending_broadcast";
    public final static String EXTRA_USER_AGENT = "user_agent";
    public final static String EXTRA_TRACKING_SEND_COOKIES = "traking_send_cookies";

    /**
     * Result codes delivered through PendingIntent.send(int), so the receiver of the pending
     * broadcast can tell success from failure.
     */
    public final static int TRACKING_RESULT_OK = 660;
    public final static int TRACKING_RESULT_ERROR = 662;

    private static final boolean LOCAL_LOG = false;
    private static final String TAG = TrackingService.class.getSimpleName();

    public TrackingService() {
        super(TrackingService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 a channel must exist before a notification can be posted on it, so the
        // channel is created before startForeground. The id 1 passed there is the notification id,
        // which must be non-zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel_id",
                    "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            Notification notification = new NotificationCompat.Builder(this, "channel_id")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final TrackingHolder trackingHolder = TrackingHolder.fromIntent(intent);

            // fromIntent has already removed whitespace from the URL, so leading spaces do not
            // make an otherwise valid URL fail this check.
            if (trackingHolder.trackingUrl.startsWith(BASE_URL_START)) {
                Retrofit tracker =
                        RetrofitXmlClient.getClient(getApplicationContext(), trackingHolder.trackerSendCookies, trackingHolder.userAgent);
                // enqueue runs the request asynchronously, so onHandleIntent returns before the
                // response arrives and the result is reported from the callback.
                Call<ResponseBody> call = tracker.create(TrackingApi.class).trackRequest(trackingHolder.trackingUrl);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A completed call with a non-2xx status still reaches onResponse, so it
                        // is mapped to TRACKING_RESULT_ERROR here, while onFailure covers network
                        // and conversion errors.
                        if (response.isSuccessful()) {
                            sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_OK);
                        } else {
                            sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
                    }
                });
            } else {
                sendPendingBroadcast(trackingHolder.pendingBroadcast, TRACKING_RESULT_ERROR);
            }
        }
    }

    /**
     * A null PendingIntent means the caller wants no result, so nothing is sent, and a cancelled
     * one is only logged.
     */
    private void sendPendingBroadcast(@Nullable PendingIntent pendingBroadcast, int resultCode) {
        if (pendingBroadcast != null) {
            try {
                pendingBroadcast.send(resultCode);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "Pending broadcast can't be sent because it was canceled.", e);
            }
        }
    }

    /**
     * Snapshot of the Intent extras for one request, held in final fields so the asynchronous
     * callbacks see the same values.
     */
    private static class TrackingHolder {
        final String userAgent;
        final String trackingUrl;
        final String trackingType;
        final PendingIntent pendingBroadcast;
        final boolean trackerSendCookies;

        @NonNull
        static TrackingHolder fromIntent(@NonNull Intent intent) {
            String userAgent = intent.getStringExtra(EXTRA_USER_AGENT);
            String trackingUrl = intent.getStringExtra(EXTRA_TRACKING_URL);
            String trackingType = intent.getStringExtra(EXTRA_TRACKING_TYPE);
            PendingIntent pendingBroadcast = intent.getParcelableExtra(EXTRA_PENDING_BROADCAST);
            // Cookies stay off unless the caller explicitly sets this extra to true.
            boolean sendCookies = intent.getBooleanExtra(EXTRA_TRACKING_SEND_COOKIES, false);

            trackingUrl = trackingUrl.replaceAll("\\s", "");

            return new TrackingHolder(userAgent, trackingUrl, trackingType, pendingBroadcast, sendCookies);
        }

        private TrackingHolder(
                String userAgent,
                String trackingUrl,
                String trackingType,
                @Nullable PendingIntent pendingBroadcast,
                boolean sendCookies
        ) {
            this.userAgent = userAgent;
            this.trackingUrl = trackingUrl;
            this.trackingType = trackingType;
            this.pendingBroadcast = pendingBroadcast;
            trackerSendCookies = sendCookies;
        }

        @Override
        public String toString() {
            return " type = " + trackingType
                    + "; trackedUrl = " + trackingUrl
                    + "; pendingBroadcast = " + pendingBroadcast
                    + "; sendCookies = " + trackerSendCookies;
        }
    }
}
