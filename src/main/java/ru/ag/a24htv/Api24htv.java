/*
 * Sends the app's backend calls through one shared Volley queue and turns failures into callbacks
 * or dialogs. getInstance keeps one instance, swaps in the caller's Context and rebuilds the base
 * URL for the running build. Each endpoint method builds a path, most carrying User.access_token
 * as a query parameter, adds an optional JSON body and hands both to getCall. getCall passes
 * response text to successCallback and sorts errors by status and URL: some reach errorCallback,
 * some show dialogs that finish or recreate the Activity, and a 401 re-authorizes the device and
 * resends the request. tnsCall sends one counter hit on its own thread and keeps a guid cookie in
 * step with User.cookie_guid.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/**
 * Only getInstance fills host from resources and build flags. The public constructor leaves host
 * empty, so on such an instance a relative path like /auth/device would be requested as just
 * /auth/device, with no base URL in front.
 */
public class Api24htv {
    /**
     * Created on the first getCall from the context current at that moment. It is then reused for
     * every request, including the resends made after a 401.
     */
    public RequestQueue queue;
    /**
     * Base URL that getCall puts in front of relative paths. getInstance overwrites it on every
     * call, so a value set through setHost lasts only until the next getInstance.
     */
    String host = "";
    String guid = "";
    /**
     * Singleton, created lazily by getInstance under a lock on the class.
     */
    private static Api24htv instance;
    /**
     * Last no-connection dialog raised by an unknown-host failure. getCall cancels and drops it
     * before it builds a new one, so repeated failures do not stack these dialogs.
     */
    private AlertDialog unknownHostAlert;
    /**
     * Last dialog raised when a failed request finds the device offline. It is cancelled before a
     * replacement is shown.
     */
    private AlertDialog offlineAlert;

    /**
     * Used for the queue, resources, shared preferences and every dialog. Each getInstance call
     * replaces it, so the callbacks of requests still in flight use the newest context. Dialog
     * buttons and the profile reset cast it to Activity, so those paths need an Activity context.
     */
    Context context;

    /**
     * Leaves host empty. Only getInstance sets the base URL for the singleton.
     */
    public Api24htv(Context context){
        this.context = context;
    }

    /**
     * Gives a separate instance, outside the singleton, an explicit base URL.
     */
    Api24htv(Context context, String host){
        this.context = context;
        this.host = host;
    }

    /**
     * Returns the singleton, creating it with double-checked locking on first use. On every call
     * it rebinds the context and rebuilds host. It first reads the api_url string resource; only
     * when that resource is empty does it pick a default from Application24htv.app_name. If the
     * resource is empty and app_name matches no branch, host stays empty.
     */
    public static Api24htv getInstance(Context context){
        if (instance == null){
            synchronized (Api24htv.class){
                if (instance == null){
                    instance = new Api24htv(context);
                }
            }
        }
        if (instance.context != context){
            instance.context = context;
        }
        // Read again from the resource on every call, which discards anything set through setHost.
        instance.host = context.getResources().getString(R.string.api_url);
        if (Application24htv.app_name.equals("motivtv") && instance.host.equals("")){
            instance.host = "https://tenant1.example/v2";
        }
        // The dev flags replace the host even when the resource is non-empty. isDev2 is checked
        // after isDev, so with both flags set the second dev host wins.
        if (Application24htv.app_name.equals("24htv") && Application24htv.isDev){
            instance.host = "https://tenant1-dev.example/v2";
        }
        if (Application24htv.app_name.equals("24htv") && Application24htv.isDev2){
            instance.host = "https://tenant1-dev2.example/v2";
        }
        if (Application24htv.app_name.equals("ufa") && instance.host.equals("")){
            instance.host = "https://tenant2.example/v2";
        }
        // The other dev override, also applied over a non-empty resource.
        if (Application24htv.app_name.equals("ufa") && Application24htv.isDev){
            instance.host = "https://tenant2-dev.example/v2";
        }
        if (Application24htv.app_name.equals("greenpoint") && instance.host.equals("")){
            instance.host = "https://tenant3.example/v2";
        }
        if (Application24htv.app_name.equals("smarttornado") && instance.host.equals("")){
            instance.host = "https://tenant4.example/v2";
        }
        if (Application24htv.app_name.equals("livetv") && instance.host.equals("")){
            instance.host = "https://tenant5.example/v2";
        }
        if (Application24htv.app_name.equals("tvscope") && instance.host.equals("")){
            instance.host = "https://tenant2.example/v2";
        }
        if (Application24htv.app_name.equals("supertv") && instance.host.equals("")){
            instance.host = "https://tenant6.example/v2";
        }
        if (Application24htv.app_name.equals("iformula") && instance.host.equals("")){
            instance.host = "https://tenant3.example/v2";
        }
        if (Application24htv.app_name.equals("okstv") && instance.host.equals("")){
            instance.host = "https://tenant7.example/v2";
        }
        if (Application24htv.app_name.equals("neterra") && instance.host.equals("")){
            instance.host = "https://tenant8.example/v2";
        }
        if (Application24htv.app_name.equals("kot") && instance.host.equals("")){
            instance.host = "https://tenant9.example/v2";
        }
        if (Application24htv.app_name.equals("tvcom") && instance.host.equals("")){
            instance.host = "https://tenant10.example/v2";
        }
        if (Application24htv.app_name.equals("net1") && instance.host.equals("")){
            instance.host = "https://tenant11.example/v2";
        }
        if (Application24htv.app_name.equals("dunehd") && instance.host.equals("")){
            instance.host = "https://tenant12.example/v2";
        }
        if (Application24htv.app_name.equals("telekarta") && instance.host.equals("")){
            instance.host = "https://tenant13.example/v2";
        }
        if (Application24htv.app_name.equals("marwinkids") && instance.host.equals("")){
            instance.host = "https://tenant10.example/v2";
        }
        if (Application24htv.app_name.equals("twinplay") && instance.host.equals("")){
            instance.host = "https://tenant14.example/v2";
        }
        if (Application24htv.app_name.equals("megatv") && instance.host.equals("")){
            instance.host = "https://tenant10.example/v2";
        }
        if (Application24htv.app_name.equals("ttc") && instance.host.equals("")){
            instance.host = "https://tenant10.example/v2";
        }
        if (Application24htv.app_name.equals("redcom") && instance.host.equals("")){
            instance.host = "https://tenant15.example/v2";
        }
        return instance;
    }

    /**
     * Changes the base URL for later relative requests, until getInstance runs again and rebuilds
     * it.
     */
    public void setHost(String host){
        this.host = host;
    }

    /**
     * Central request path used by every endpoint method. url is relative to host unless isFullUrl
     * is true. method is one of the lowercase names below, and any other value means GET. A
     * non-null body is sent as the raw request body. On success, successCallback gets the text and
     * a null second argument. On failure, errorCallback gets either the response body with the
     * VolleyError, or the string "unknown error" with null. Volley delivers both on the main
     * thread by default.
     */
    private void getCall(String url, final String method, final Map<String, String> params, final Map<String, String> headers, final String body, final APICallback successCallback, final APICallback errorCallback, final boolean isFullUrl){

        Log.e("TRACKERS", url);

        // Created lazily, so no queue exists before the first request. It stays bound to the
        // context that was current when it was created.
        if (queue == null){
            queue = Volley.newRequestQueue(context);
        }

        // Joined by plain concatenation, so the path must start with a slash and host must not end
        // with one. For example, a host ending in /v2 plus /auth/device gives .../v2/auth/device.
        if (!isFullUrl){
            url = host + url;
        }

        Log.e("NETWORK REQUEST", url);

        // Maps the lowercase method name to a Volley constant. The checks are case-sensitive, so
        // "POST" or "put" fall back to GET.
        int tempMETHOD = Request.Method.GET;
        if (method.equals("post")){
            tempMETHOD = Request.Method.POST;
        }

        if (method.equals("delete")){
            tempMETHOD = Request.Method.DELETE;
        }

        if (method.equals("patch")){
            tempMETHOD = Request.Method.PATCH;
        }

        // Final copies let the anonymous listeners and the overridden request methods read the
        // method and the complete URL. The 401 resend reuses that URL as it is.
        final int METHOD = tempMETHOD;

        final String req_url = url;

        // Start time for the elapsed-time logs in both listeners.
        final long requestStart = Calendar.getInstance().getTimeInMillis();

        // Anonymous StringRequest subclass. The two listeners handle the outcome, and the
        // overrides below supply params, body, headers and content type.
        StringRequest sr = new StringRequest(METHOD, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response2) {

                long responseEnd = Calendar.getInstance().getTimeInMillis();

                Log.e("NETWORK SUCCESS", req_url);
                Log.e("NETWORK TIME", String.valueOf(responseEnd - requestStart) + " ms");

                String response = response2;

                // Only text holding a pair of braces or a pair of brackets, as JSON would, is
                // re-decoded. Any other body reaches the callback unchanged.
                if ((response.contains("{") && response.contains("}")) || (response.contains("[") && response.contains("]"))){
                    try {
                        // Percent-encodes each char as one ISO-8859-1 byte, then decodes those
                        // bytes as UTF-8. This undoes a Latin-1 reading of UTF-8 text: the chars
                        // Ã© are bytes C3 A9 and turn back into é.
                        response = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // When the body holds an xdebug-error block, only the text after the last
                // </table></font> marker is kept. For example, "<table>…</table></font>{"a":1}"
                // becomes {"a":1}.
                if (response.contains("xdebug-error")) {
                    response = response.split("</table></font>")[response.split("</table></font>").length - 1];
                }
                // Both branches pass the text unchanged to successCallback, arrays and objects
                // alike. They do so only when both a callback and a context are present.
                if (response.startsWith("[")){
                    if (successCallback != null && context != null) {
                        successCallback.callback(response, null);
                    }
                }else if (successCallback != null && context != null){
                    successCallback.callback(response, null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Elapsed time from the request's creation to the failure, logged in milliseconds.
                long responseError = Calendar.getInstance().getTimeInMillis();

                Log.e("NETWORK TIME", String.valueOf(responseError - requestStart) + " ms");

                // Holds the server's error message for the 451 and 404 dialogs. It stays empty
                // when the failure has no response body.
                String err = "";

                if (error != null) {

                    Log.e("NETWORK ERROR", "error is " + error.getMessage() + "; ");

                    // Volley sets networkResponse for HTTP status failures. Timeouts and
                    // connection failures usually arrive without one, so this block is skipped for
                    // them.
                    if (error.networkResponse != null && error.networkResponse.data != null) {

                        Log.e("NETWORK ERROR", "1");

                        // For a URL containing users/self/profiles/?, any failure with a body
                        // clears the saved profileId in the UserData preferences and recreates the
                        // Activity. No callback runs and no other handling follows.
                        if (req_url.contains("users/self/profiles/?")) {

                            SharedPreferences settings = context.getSharedPreferences("UserData", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("profileId", "");
                            // commit writes synchronously, so the cleared id is stored before the
                            // Activity is recreated.
                            editor.commit();

                            ((Activity) context).recreate();

                            return;
                        }

                        try {
                            // Expects a body shaped like {"error":{"message":"…"}} and takes the
                            // message from it.
                            JSONObject responseString = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            JSONObject errorObject = responseString.getJSONObject("error");
                            err = errorObject.getString("message");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                // When the body does not have that JSON shape, the whole body text
                                // becomes the message instead.
                                err = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            Log.e("ERROR", err);
                        }
                    }

                    // Volley's NoConnectionError message carries its cause, such as
                    // java.net.UnknownHostException: Unable to resolve host, so a failed DNS
                    // lookup matches here. Counter URLs are excluded, so a failed counter hit
                    // never raises this dialog. The dialog replaces any earlier one, and the
                    // method returns without calling errorCallback.
                    if (error.getMessage() != null && error.getMessage().toLowerCase().contains("unknownhostexception") && !req_url.contains("tnscounter")){

                        Log.e("NETWORK ERROR", "2");

                        // Cancels a dialog still showing from an earlier failure before the new
                        // one is built.
                        if (unknownHostAlert != null && context != null){

                            if (unknownHostAlert.isShowing()){
                                unknownHostAlert.cancel();
                            }

                            unknownHostAlert = null;

                        }

                        // Non-cancelable, so the user must choose settings, retry or exit.
                        // Settings and retry both recreate the Activity, and exit finishes it with
                        // RESULT_CANCELED.
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

                        alertBuilder
                                .setTitle(context.getString(R.string.no_connection))
                                .setMessage(context.getString(R.string.check_connection))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null) {
                                            dialog.cancel();
                                        }
                                        // Opens the Wi-Fi settings screen, then recreates the
                                        // current Activity behind it.
                                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        ((Activity) context).recreate();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null) {
                                            dialog.cancel();
                                        }
                                        ((Activity) context).recreate();
                                    }
                                })
                                .setNeutralButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity) context).setResult(Activity.RESULT_CANCELED);
                                        ((Activity) context).finish();
                                    }
                                });

                        unknownHostAlert = alertBuilder.create();

                        // Any exception from show, for example when the Activity's window is
                        // already gone, is logged and ignored.
                        if (unknownHostAlert != null && context != null) {
                            try {
                                unknownHostAlert.show();
                            } catch (Exception e){
                                e.printStackTrace();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }

                        // Returns before the offline check below, so an unknown-host failure
                        // raises only this one dialog.
                        return;

                    }else {

                        // From here on, failures that are not unknown-host ones are sorted by
                        // status code and URL.
                        NetworkResponse networkResponse = error.networkResponse;
                        // Diagnostic logging only for counter requests.
                        if (req_url.contains("tnscounter")) {
                            if (networkResponse != null) {
                                Log.e("ERROR", String.valueOf(networkResponse.statusCode));
                                Log.e("ERROR", new String(networkResponse.data));
                            }
                            Log.e("ERROR", String.valueOf(error.getMessage()));
                            Log.e("ERROR", String.valueOf(error.getLocalizedMessage()));
                        }
                        // A 400 passes the raw body and the VolleyError to errorCallback with no
                        // dialog, before any URL-based rule. The next test takes every remaining
                        // failure except one case: a 5xx or 404 on a non-delete request whose URL
                        // contains neither agreement nor device. That case goes to the last
                        // branch. For example, a 401 on /videos goes to the next branch, and a 503
                        // on /videos goes to the last one.
                        if (networkResponse != null && networkResponse.statusCode == 400) {

                            Log.e("NETWORK ERROR", "3");


                            Log.e("ERROR", String.valueOf(networkResponse.statusCode));
                            Log.e("ERROR", new String(networkResponse.data));

                            errorCallback.callback(new String(networkResponse.data), error);

                            Log.e("ERROR", "callback worked");

                            return;

                        }else if (req_url.contains("agreement") || networkResponse == null || (networkResponse.statusCode < 500 || networkResponse.statusCode >= 600) && networkResponse.statusCode != 404 || req_url.contains("device") || method.equals("delete")) {

                            // Agreement URLs, which getUserAgreement fetches by full URL, hand 5xx
                            // and 404 bodies to errorCallback instead of falling to the error
                            // dialogs.
                            if (req_url.contains("agreement") && networkResponse != null && ((networkResponse.statusCode >= 500 && networkResponse.statusCode < 600) || networkResponse.statusCode == 404)){

                                errorCallback.callback(new String(networkResponse.data), error);

                                return;

                            } else {

                                // A 403 never reaches errorCallback. It shows one of three dialogs
                                // and returns.
                                if (networkResponse != null && networkResponse.statusCode == 403) {

                                    // A body that mentions subscription_needed, in any letter
                                    // case, gets a dismiss-only dialog that leaves the Activity
                                    // open.
                                    if (new String(networkResponse.data).toLowerCase().contains("subscription_needed")){

                                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

                                        alertBuilder
                                                .setTitle(context.getString(R.string.error))
                                                .setMessage(context.getString(R.string.subscription_required))
                                                .setCancelable(false)
                                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (dialog != null) {
                                                            dialog.cancel();
                                                        }
                                                    }
                                                });

                                        AlertDialog alert = alertBuilder.create();

                                        alert.show();

                                    } else {

                                        AlertDialog.Builder differentRegionAlertDialog = new AlertDialog.Builder(context);

                                        // Any other 403 on a URL naming both stream and channel,
                                        // such as /channels/5/stream, shows a
                                        // channel-not-accessible dialog with an OK button. Every
                                        // other 403 is treated as a region restriction.
                                        if (req_url.contains("stream") && req_url.contains("channel")){
                                            differentRegionAlertDialog
                                                    .setTitle(context.getString(R.string.error))
                                                    .setMessage(context.getResources().getString(R.string.channel_not_accessible))
                                                    .setCancelable(false)
                                                    .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                        }else {

                                            // Shows the country and IP stored in User. Cancelling
                                            // also finishes the Activity.
                                            differentRegionAlertDialog
                                                    .setTitle(context.getString(R.string.region_restriction))
                                                    .setMessage(context.getString(R.string.country) + ": " + User.country + ", " + context.getString(R.string.ip) + ":" + User.ip)
                                                    .setCancelable(false)
                                                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            if (dialog != null) {
                                                                dialog.cancel();
                                                            }
                                                            ((Activity) context).finish();
                                                        }
                                                    });
                                        }

                                        AlertDialog differentRegionAlert = differentRegionAlertDialog.create();

                                        differentRegionAlert.show();

                                    }

                                    return;

                                } else if (networkResponse != null && networkResponse.statusCode == 451) {

                                    // A 451 shows the parsed server message, or the generic 451
                                    // text when none was parsed. Subscription URLs get the
                                    // attention title. Cancelling finishes the Activity, and
                                    // errorCallback is not called.
                                    AlertDialog.Builder errorAlertDialog = new AlertDialog.Builder(context);

                                    String title = context.getResources().getString(R.string.error);

                                    if (req_url.contains("subscriptions")) {
                                        title = context.getResources().getString(R.string.attention);
                                    }

                                    errorAlertDialog
                                            .setTitle(title)
                                            .setMessage(err.equals("") ? context.getResources().getString(R.string.error_451) : err)
                                            .setCancelable(false)
                                            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (dialog != null) {
                                                        dialog.cancel();
                                                    }
                                                    ((Activity) context).finish();
                                                }
                                            });

                                    AlertDialog errorAlert = errorAlertDialog.create();

                                    errorAlert.show();

                                    return;

                                } else if (networkResponse != null && networkResponse.statusCode == 401 && !req_url.contains("/auth/device")) {

                                    // token expired: re-authorize the device, then repeat the original request with the new token
                                    authorizeDevice(User.deviceId, new APICallback() {
                                        // On success, the new token is stored and the original
                                        // request is sent again with it, so its callbacks receive
                                        // the original request's result. A reply without
                                        // access_token is only logged, and neither callback runs.
                                        @Override
                                        public void callback(Object response, Object error) {

                                            // Expects the /auth/device reply to carry
                                            // access_token. The token is stored in User and
                                            // persisted before the resend, so both the resent URL
                                            // and later calls use it.
                                            try {
                                                User.access_token = new JSONObject(response.toString()).getString("access_token");
                                                User.isAuthorized = true;
                                                User.save(context);
                                                // Sent as a full URL because req_url already holds
                                                // host. Only the access_token query value is
                                                // swapped: ?access_token=old&ts=5 becomes
                                                // ?access_token=new&ts=5. quoteReplacement keeps any
                                                // $ or \ in the token literal. URLs without
                                                // access_token, such as /users/self/network, are
                                                // resent unchanged. The resend goes through this
                                                // same handler, so another 401 starts another
                                                // re-authorization.
                                                getCall(req_url.replaceAll("access_token=[^&]*", Matcher.quoteReplacement("access_token=" + User.access_token)), method, params, headers, body, successCallback, errorCallback, true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, new APICallback() {
                                        @Override
                                        public void callback(Object response, Object error) {
                                            // A failed re-authorization clears the token, marks
                                            // the user unauthorized and saves that. It then
                                            // forwards the failure to the original errorCallback.
                                            // A 401 on /auth/device arrives here as "unknown
                                            // error" with null, because that URL is excluded from
                                            // the 401 branch.
                                            User.isAuthorized = false;
                                            User.access_token = "";
                                            User.save(context);
                                            errorCallback.callback(response, error);
                                        }
                                    });

                                } else {

                                    // Every other failure in this branch ends here, such as a 500
                                    // on /users/self/devices/7 or a timeout with no response.
                                    // errorCallback gets the literal "unknown error" and a null
                                    // error, so the body is not passed on.
                                    errorCallback.callback("unknown error", null);

                                    return;
                                }

                            }

                        } else {

                            // Reached only for a 5xx or 404 on a non-delete request whose URL
                            // contains neither agreement nor device. Every case in this branch
                            // returns before the offline check.
                            Log.e("NETWORK ERROR", "4");

                            // Profile URLs such as /users/self/profiles/12 clear the saved
                            // profileId and recreate the Activity, with no callback.
                            if (req_url.contains("users/self/profiles/")) {

                                SharedPreferences settings = context.getSharedPreferences("UserData", 0);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("profileId", "");
                                editor.commit();

                                ((Activity) context).recreate();

                            } else if (req_url.contains("users/self/stat/") || req_url.contains("users/self/history/")) {
                                // stat and history failures are ignored silently
                            } else if (networkResponse != null) {

                                // A 404 outside packet URLs shows an error dialog that finishes
                                // the Activity on cancel. Its text is the server message, or the
                                // error_404 string formatted with the failing URL. A 404 on a
                                // packets URL, and every 5xx, goes to errorCallback with the body.
                                if (networkResponse.statusCode == 404 && !req_url.contains("packets")) {

                                    Log.e("NETWORK ERROR", "8");

                                    AlertDialog.Builder errorAlertDialog = new AlertDialog.Builder(context);
                                    errorAlertDialog
                                            .setTitle(context.getResources().getString(R.string.error))
                                            .setMessage(err.equals("") ? context.getResources().getString(R.string.error_404, req_url) : err)
                                            .setCancelable(false)
                                            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (dialog != null) {
                                                        dialog.cancel();
                                                    }
                                                    ((Activity) context).finish();
                                                }
                                            });

                                    AlertDialog errorAlert = errorAlertDialog.create();

                                    errorAlert.show();

                                } else {

                                    errorCallback.callback(new String(networkResponse.data), error);

                                }

                            } else {

                                // Dismiss-only server-not-found dialog. It leaves the Activity
                                // open.
                                AlertDialog.Builder errorAlertDialog = new AlertDialog.Builder(context);
                                errorAlertDialog
                                        .setTitle(context.getString(R.string.server_not_found))
                                        .setMessage(context.getString(R.string.server_not_found_message))
                                        .setCancelable(false)
                                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (dialog != null) {
                                                    dialog.cancel();
                                                }
                                            }
                                        });

                                AlertDialog errorAlert = errorAlertDialog.create();

                                errorAlert.show();

                            }

                            return;

                        }

                    }

                } else {

                    // A null error skips all of the routing above and goes straight to the
                    // connectivity check.
                    Log.e("NETWORK ERROR", "ERROR IS EMPTY");
                }

                // Reached when the error is null, or after the 401 branch has started
                // re-authorization, since that branch alone does not return. When no active
                // connection is reported, a non-cancelable dialog offers settings, exit or retry.
                // No callback runs on this path.
                if (!isOnline()) {

                    // Cancels the previous offline dialog so that only the newest one is shown.
                    if (offlineAlert != null && context != null) {
                        offlineAlert.cancel();
                    }

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

                    alertBuilder
                            .setTitle(context.getString(R.string.no_connection))
                            .setMessage(context.getString(R.string.check_connection))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null) {
                                        dialog.cancel();
                                    }
                                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    ((Activity) context).recreate();
                                }
                            })
                            .setNeutralButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                                // Exit sets RESULT_CANCELED for the caller and finishes the
                                // Activity.
                                public void onClick(DialogInterface dialog, int id) {
                                    ((Activity) context).setResult(Activity.RESULT_CANCELED);
                                    ((Activity) context).finish();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null) {
                                        dialog.cancel();
                                    }
                                    ((Activity) context).recreate();
                                }
                            });


                    // Kept in offlineAlert so the next offline failure can cancel it before
                    // showing its own.
                    offlineAlert = alertBuilder.create();

                    if (offlineAlert == null && context != null) {
                    } else {
                        offlineAlert.show();
                    }
                }
            }
        }){
            // Copies the caller's params into a fresh map. Volley reads it only through
            // super.getBody, which getBody below calls when no explicit body is given. Every
            // endpoint in this class passes null params, so the map stays empty.
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();

                if (params != null) {
                    Set<String> set = params.keySet();
                    for (String key : set) {
                        hashMap.put(key, params.get(key));
                    }
                }
                Log.v("NETWORK PARAMS", "CREATED");
                return hashMap;
            }

            // Only logs the response headers. Decoding is left to StringRequest, which takes the
            // charset from Content-Type and uses ISO-8859-1 when none is named; onResponse then
            // re-decodes that text.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                Log.e("COOKIERESPONSE", response.headers.toString());

                return super.parseNetworkResponse(response);
            }

            // An explicit body is sent as the string's bytes in the platform default charset,
            // which is UTF-8 on Android. Without one, super.getBody encodes the empty getParams
            // map and sends no body. An AuthFailureError on that path is logged and an empty byte
            // array is sent.
            public byte[] getBody() {
                if (body != null) {
                    Log.e("NETWORK BODY", String.valueOf(body.length()));
                    return body.getBytes();
                }else {
                    try {
                        return super.getBody();
                    } catch (AuthFailureError authFailureError) {
                        authFailureError.printStackTrace();
                        return "".getBytes();
                    }
                }
            }

            // Every request asks for JSON. Accept-Language is fixed to bg for three app_name
            // values, read from the current_locale resource for one, and otherwise taken from the
            // device locale, e.g. ru for a Russian locale. Caller headers are copied last, so they
            // override both defaults; every endpoint here passes null.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Accept", "application/json");
                if (Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("playtv")) {
                    hashMap.put("Accept-Language", "bg");
                }else if (Application24htv.app_name.equals("balticom")) {
                    hashMap.put("Accept-Language", context.getResources().getString(R.string.current_locale));
                }else {
                    hashMap.put("Accept-Language", Locale.getDefault().getLanguage());
                }
                if (headers != null) {
                    Set<String> set = headers.keySet();
                    for (String key : set) {
                        hashMap.put(key, headers.get(key));
                    }
                }
                Log.v("NETWORK HEADERS", "CREATED");
                return hashMap;
            }

            // Declares JSON for every request body, matching the JSON strings the endpoint methods
            // build.
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Sets a 15 s initial timeout and up to 3 retries, so 4 attempts in all. Volley grows each
        // retry's timeout by the backoff multiplier, and 1.0 doubles it: 15 s, 30 s, 60 s, 120 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1.0f));

        // Queueing starts the request asynchronously, so getCall returns before any callback runs.
        queue.add(sr);

    }

    /**
     * Exchanges the device id for a token; getCall's 401 handler calls this and reads access_token
     * from the reply. JSONObject.quote turns the id into an escaped JSON string, so abc becomes
     * "abc". The URL contains device, so a 5xx or 404 here reaches errorCallback as "unknown
     * error".
     */
    public void authorizeDevice(final String deviceId, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/auth/device", "post", null, null, "{\"device_id\" : " + JSONObject.quote(deviceId) + "}", successCallback, errorCallback, false);
    }

    public void getPromotions(final APICallback successCallback, final APICallback errorCallback) {

        // As in most endpoints here, the token is read from User.access_token when the call is
        // made and sent as the access_token query parameter. The 401 resend relies on that
        // parameter name.
        getCall("/promotions?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);

    }

    public void getMainFilters(final APICallback successCallback, final APICallback errorCallback) {

        getCall("/filters?version=main_3.0&access_token=" + User.access_token + "&includes=content", "get", null, null, null, successCallback, errorCallback, false);

    }

    // USERS
    public void getUserNetwork(final APICallback successCallback, final APICallback errorCallback) {

        getCall("/users/self/network", "get", null, null, null, successCallback, errorCallback, false);

    }

    public void getUserNetworkMotiv(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/network?provider=motiv", "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserNetworkProvider(final String provider, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/network?provider=" + provider, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserAgreement(final String url, final APICallback successCallback, final APICallback errorCallback) {

        // Takes a complete URL and bypasses host. URLs containing agreement get their own 5xx and
        // 404 handling in getCall.
        getCall(url, "get", null, null, null, successCallback, errorCallback, true);

    }

    // DEVICES
    public void getUserDevices(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/devices?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserDevice(final String deviceId, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/devices/" + deviceId + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void addUserDevice(final String serial, final APICallback successCallback, final APICallback errorCallback) {
        // Registers this device with the vendor, model and OS release from Build, plus the given
        // serial. device_type is tablet or phone, from the isTablet boolean resource. Because the
        // URL contains devices, 5xx and 404 failures reach errorCallback as "unknown error".
        getCall("/users/self/devices?access_token=" + User.access_token, "post", null, null, "{\"vendor\" : " + JSONObject.quote(Build.MANUFACTURER) + ", \"model\" : " + JSONObject.quote(Build.MODEL) + ", \"serial\" : " + JSONObject.quote(serial) + ", \"device_type\" : \"" + (context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone") + "\", \"version\" : " + JSONObject.quote(Build.VERSION.RELEASE) + "}", successCallback, errorCallback, false);
    }

    public void patchUserDevice(final String deviceId, final String body, final APICallback successCallback, final APICallback errorCallback){
        // body is sent verbatim, so the caller supplies the JSON for the fields to change.
        getCall("/users/self/devices/"  + deviceId + "?access_token=" + User.access_token, "patch", null, null, body, successCallback, errorCallback, false);
    }

    public void removeUserDevice(final APICallback successCallback, final APICallback errorCallback) {
        // Removes the current device, identified by User.deviceId. Because this is a delete, its
        // failures go to errorCallback or to the 403, 451 and 401 handling in getCall, never to
        // the 5xx and 404 dialogs.
        getCall("/users/self/devices/" + User.deviceId + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    public void removeUserDevice(final String deviceId, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/devices/" + deviceId + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    public void sendPhone(final String phone, final APICallback successCallback, final APICallback errorCallback){
        // Sends the same phone value as both username and phone to /otps. sendCode then posts that
        // phone, with the received code as token, to /auth/otp.
        getCall("/otps", "post", null, null, "{\"username\" : " + JSONObject.quote(phone) + ", \"phone\" : " + JSONObject.quote(phone) + "}", successCallback, errorCallback, false);
    }

    public void sendCode(final String phone, final String code, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/auth/otp", "post", null, null, "{\"phone\" : " + JSONObject.quote(phone) + ", \"token\" : " + JSONObject.quote(code) + "}", successCallback, errorCallback, false);
    }

    // PROFILES
    public void getProfilePresets(final APICallback successCallback, final APICallback errorCallback){
        getCall("/profiles?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserProfiles(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/profiles?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void postUserProfile(final JSONObject data, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/profiles?access_token=" + User.access_token, "post", null, null, data.toString(), successCallback, errorCallback, false);
    }

    public void postUser(final JSONObject data, final APICallback successCallback, final APICallback errorCallback) {
        // Creates an account by posting to /users without a token.
        getCall("/users", "post", null, null, data.toString(), successCallback, errorCallback, false);
    }

    public void deleteUserProfile(final String id, final APICallback successCallback, final APICallback errorCallback) {
        // Its URL contains users/self/profiles/, so a 5xx or 404 clears the saved profileId and
        // recreates the Activity instead of calling errorCallback.
        getCall("/users/self/profiles/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserProfile(final String id, final APICallback successCallback, final APICallback errorCallback) {
        // Uses POST with the id in the body, while getUserProfileObject GETs the same profile by
        // path.
        getCall("/users/self/profile?access_token=" + User.access_token, "post", null, null, "{\"id\" : " + JSONObject.quote(id) + "}", successCallback, errorCallback, false);
    }

    public void getUserProfileObject(final String id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/profiles/" + id + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // USER
    public void getUserSelf(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void patchUserSelf(final JSONObject data, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self?access_token=" + User.access_token, "patch", null, null, data.toString(), successCallback, errorCallback, false);
    }

    public void getUserChanels(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/channels?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // USERS - SUBSCRIPTIONS
    public void getUserSubscriptions(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/subscriptions?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserCurrentSubscription(final APICallback successCallback, final APICallback errorCallback){
        getCall("/users/self/subscriptions/current?includes=packet.videos&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void postUserSubscriptions(final JSONArray data, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/subscriptions?access_token=" + User.access_token, "post", null, null, data.toString(), successCallback, errorCallback, false);
    }

    public void removeUserSubscriptions(final String id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/subscriptions/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    // HISTORY
    public void getUserHistory(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/history?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserHistoryItem(final int id, final APICallback successCallback, final APICallback errorCallback) {
        // URLs under users/self/history/ ignore 5xx and 404 failures in getCall, and neither
        // callback runs. The list URL in getUserHistory has no slash after history, so it is not
        // covered.
        getCall("/users/self/history/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void deleteUserHistoryItem(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/history/" + String.valueOf(id) + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    public void patchUserHistoryItem(final String id, final JSONObject data, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/history/" + id + "?access_token=" + User.access_token, "patch", null, null, data.toString(), successCallback, errorCallback, false);
    }

    // STAT
    public void patchUserStat(final String id, final JSONObject data, final APICallback successCallback, final APICallback errorCallback) {
        // A 5xx or 404 on a stat URL is dropped in getCall, with neither callback run.
        getCall("/users/self/stat/" + id + "?access_token=" + User.access_token, "patch", null, null, data.toString(), successCallback, errorCallback, false);
    }

    // FAVORITES
    public void getUserFavorites(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/favorites?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void postUserFavorites(final JSONObject data, final APICallback successCallback, final APICallback errorCallback) {
        // Marks the favorites as changed before the request is sent, whether or not it then
        // succeeds.
        User.favsChanged = true;
        getCall("/users/self/favorites?access_token=" + User.access_token, "post", null, null, data.toString(), successCallback, errorCallback, false);
    }

    public void getUserFavoritesItem(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/favorites/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void deleteUserFavoritesItem(final String id, final APICallback successCallback, final APICallback errorCallback) {
        User.favsChanged = true;
        getCall("/users/self/favorites/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    // RECOMMENDATIONS
    public void getUserChannelsRecommended(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/channels/recommended?limit=30&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // PACKETS
    public void getPackets(final APICallback successCallback, final APICallback errorCallback){
        // Packet URLs are exempt from the 404 dialog, so a 404 here reaches errorCallback with the
        // body.
        getCall("/packets?includes=videos,availables&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getPacketsQuickVideo(final String id, final APICallback successCallback, final APICallback errorCallback){
        getCall("/videos/sources/" + id + "/quick_sales_packets?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getPacket(final int id, final APICallback successCallback, final APICallback errorCallback){
        getCall("/packets/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserChannelsPackets(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/channels/packets?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserProgramsRecommended(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/programs/recommended?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getUserVideosRecommended(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/users/self/videos/recommended?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // CHANNELS
    public void getChanels(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/channels?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getChannelStream(final int id, final int ts, final APICallback successCallback, final APICallback errorCallback) {
        // The URL names both channel and stream, so a 403 on it shows the channel-not-accessible
        // dialog rather than the region dialog.
        getCall("/channels/" + String.valueOf(id) + "/stream?access_token=" + User.access_token + "&ts=" + String.valueOf(ts), "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getChannelStreamWithType(final int id, final int ts, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/stream?type=config&access_token=" + User.access_token + "&ts=" + String.valueOf(ts), "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getChannelSchedule(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/channels/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getChannelScheduleTimestamp(final int id, final int timestamp, final APICallback successCallback, final APICallback errorCallback) {
        // Requests a window from 14 days before timestamp to 12 hours after it. With timestamp
        // 1,300,000, start is 1,300,000 − 1,209,600 = 90,400 and end is 1,343,200. The sums are
        // int arithmetic, so timestamp must stay at or below Integer.MAX_VALUE − 43,200.
        getCall("/channels/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token + "&start=" + String.valueOf(timestamp - 14 * 24 * 3600) + "&end=" + String.valueOf(timestamp + 12 * 3600), "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getChannelScheduleTimestamp(final int id, final int start, final int end, final APICallback successCallback, final APICallback errorCallback) {
        // Takes explicit start and end values, in the same units as the single-timestamp overload.
        getCall("/channels/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token + "&start=" + String.valueOf(start) + "&end=" + String.valueOf(end), "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getChannelPacket(final int id, final APICallback successCallback, final APICallback errorCallback){
        getCall("/channels/" + String.valueOf(id) + "/packets?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // CATEGORIES
    public void getChanelsCategories(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/channels/categories?includes=images.whiteback&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getProgramCategories(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/programs/categories?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // PROGRAMS
    public void getProgram(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/programs/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getProgramSchedule(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/programs/" + String.valueOf(id) + "/schedule?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // PROGRAM GENRES
    public void getProgramGenres(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/programs/genres?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getProgramFilters(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/programs/filters?version=2.5&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideoFilters(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos/filters?version=2.5&access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getProgramsByFilter(final int id, final String search, final int limit, final int offset, final APICallback successCallback, final APICallback errorCallback) {
        // limit and offset page the results, and id is sent as the filters value. search is
        // appended to the URL exactly as passed in.
        getCall("/programs?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&filters=" + String.valueOf(id) + "&search=" + search, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getProgramsByQuery(final String search, final int limit, final int offset, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/programs?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&search=" + search, "get", null, null, null, successCallback, errorCallback, false);
    }

    // VIDEO GENRES
    public void getVideoGenres(final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos/genres?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // VIDEOS
    public void getVideosByGenre(final int id, final String search, final int limit, final int offset, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&filters=" + String.valueOf(id) + "&search=" + search, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideosByQuery(final String search, final int limit, final int offset, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset) + "&search=" + search, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideos(final int limit, final int offset, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos?access_token=" + User.access_token + "&limit=" + String.valueOf(limit) + "&offset=" + String.valueOf(offset), "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideo(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(id) + "?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideoStream(final int id, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(id) + "/stream?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideoEpisodeStream(final int id, final int episodeId, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/videos/" + String.valueOf(id) + "/episodes/" + String.valueOf(episodeId) + "/stream?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void getVideoMovieStream(final int id, final APICallback successCallback, final APICallback errorCallback) {
        // Builds the same URL as getVideoStream.
        getCall("/videos/" + String.valueOf(id) + "/stream?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    // SEARCH
    public void getSearch(final String search, final APICallback successCallback, final APICallback errorCallback) {
        getCall("/search?access_token=" + User.access_token + "&text=" + search, "get", null, null, null, successCallback, errorCallback, false);
    }

    // OTHER
    public void login(final String email, final String password, final APICallback successCallback, final APICallback errorCallback){
        // Posts login and password as JSON strings. A 400 reply reaches errorCallback with its
        // body, while most other statuses get getCall's generic handling.
        getCall("/auth/login", "post", null, null, "{\"login\" : " + JSONObject.quote(email) + ", \"password\" : " + JSONObject.quote(password) + "}", successCallback, errorCallback, false);
    }

    public void getUserMessages(final APICallback successCallback, final APICallback errorCallback){
        getCall("/users/self/messages?access_token=" + User.access_token, "get", null, null, null, successCallback, errorCallback, false);
    }

    public void deleteUserMessage(final String id, final APICallback successCallback, final APICallback errorCallback){
        getCall("/users/self/messages/" + id + "?access_token=" + User.access_token, "delete", null, null, null, successCallback, errorCallback, false);
    }

    public void postCheckPromoKey(final String key, final APICallback successCallback, final APICallback errorCallback){
        getCall("/users/self/promokeys/check?access_token=" + User.access_token, "post", null, null, "{\"key\" : " + JSONObject.quote(key) + "}", successCallback, errorCallback, false);
    }

    public void postActivatePromoKey(final String key, final APICallback successCallback, final APICallback errorCallback){
        getCall("/users/self/promokeys?access_token=" + User.access_token, "post", null, null, "{\"key\" : " + JSONObject.quote(key) + "}", successCallback, errorCallback, false);
    }

    // TRACKERS
    public void tnsCall(final String CatID, final String VcID, final String VcVersion, final String FTS, final String VTS, final String EventType, final String AccountName, final String TmsecName, final APICallback successCallback, final APICallback errorCallback){

        // Sends the counter hit on a new thread with HttpURLConnection rather than the Volley
        // queue, so none of getCall's dialogs or routing apply. Every failure here is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Packs the event fields, Garbage.advertisingId and the package name into the
                    // path between ** markers. The values are inserted exactly as passed in.
                    URL url = new URL("http://www.tns-counter.ru/V13a**catid:" + CatID + ":vcid:" + VcID + ":vcver:" + VcVersion + ":fts:" + FTS + ":vts:" + VTS + ":evtp:" + EventType + ":dvtp:3:advid:" + Garbage.advertisingId + ":app:" + context.getPackageName() + "**" + AccountName + "/ru/UTF-8/tmsec=" + TmsecName + "/");

                    boolean isGuidCookieFound = false;
                    // Reads the shared cookie store, reached through
                    // Application24htv.get().manager, to look for a cookie named guid.
                    List<HttpCookie> cookies = Application24htv.get().manager.getCookieStore().getCookies();
                    for (int i= 0; i < cookies.size(); i++){
                        if (cookies.get(i).getName().equals("guid")){
                            isGuidCookieFound = true;
                            break;
                        }
                    }

                    // Seeds the store from User.cookie_guid only when it holds no guid cookie and
                    // a saved value exists. The seeded cookie is scoped to the counter host with
                    // path /.
                    if (!isGuidCookieFound && !User.cookie_guid.equals("")){
                        HttpCookie cookie = new HttpCookie("guid", User.cookie_guid);
                        cookie.setPath("/");
                        cookie.setVersion(0);
                        cookie.setDomain("www.tns-counter.ru");

                        Application24htv.get().manager.getCookieStore().add(new URI("http://www.tns-counter.ru"), cookie);
                    }
                    // Rescopes the guid cookies in the list read at the start to the counter host.
                    for (int i= 0; i < cookies.size(); i++){
                        if (cookies.get(i).getName().equals("guid")){
                            cookies.get(i).setDomain("www.tns-counter.ru");
                        }
                    }
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // getInputStream throws an IOException for error statuses. That skips the guid
                    // sync below, and the error is only logged.
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    // read the response to the end; its content is not used
                    while (reader.readLine() != null) {
                    }

                    urlConnection.disconnect();

                    // Copies the guid value that the server left in the store back to
                    // User.cookie_guid and persists it, so the next hit can reseed it. If several
                    // guid cookies exist, the last one wins.
                    for (int i = 0; i < Application24htv.get().manager.getCookieStore().getCookies().size(); i++){
                        if (Application24htv.get().manager.getCookieStore().getCookies().get(i).getName().equals("guid")){
                            User.cookie_guid = Application24htv.get().manager.getCookieStore().getCookies().get(i).getValue();
                            User.save(context);
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Returns true when the active network is connected or connecting, and false when there is
     * none, e.g. in airplane mode. getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     * getCall checks this only on the paths that get past its error routing without returning.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
