/*
 * Wraps a Volley request queue in RxJava Singles so callers can reach a JSON HTTP backend, with
 * getInstance keeping one shared instance whose base URL and metrics prefix it recomputes on every
 * call. Each public endpoint method builds a path, an HTTP method name and an optional JSON body,
 * then hands them to one of three private builders. Those builders send nothing until subscription
 * and then emit the response as a JSON object, a JSON array or a raw string. On failure, a 401
 * outside the auth endpoints starts device re-authorization; every other error goes to
 * handleError, which chooses a dialog, a stored-profile reset, a screen recreate or silence based
 * on the URL and status code. Dialogs and recreate calls cast the stored context to Activity, so
 * that context has to be an Activity whenever they run.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiConsumer;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;

public class Api24htv2 {
    /**
     * Created lazily by the first subscribed request and then shared by every later request from
     * this instance, whichever builder made it.
     */
    public RequestQueue queue;
    Context context;
    /**
     * Prefix joined in front of every relative path unless a call passes nohost; getInstance
     * overwrites it each time it runs.
     */
    String host = "";
    String guid = "";
    /**
     * Read from resources in getInstance; sendMetrics uses it as the start of an absolute metrics
     * URL.
     */
    public String metricsHost = "";
    /**
     * The singleton that getInstance returns; the constructors below can still create separate
     * instances that it never sees.
     */
    private static Api24htv2 instance;
    private boolean setHostCalled = false;

    /**
     * Holds the last unknown-host dialog so the next one can dismiss it first instead of stacking
     * a second copy.
     */
    private AlertDialog unknownHostAlert;
    /**
     * Holds the last offline dialog so handleError can cancel it before showing a fresh one.
     */
    private AlertDialog offlineAlert;

    /**
     * Leaves host empty; requests made before getInstance or setHost fills it go to the bare
     * relative path.
     */
    public Api24htv2(Context context){
        this.context = context;
    }

    /**
     * Builds an instance with a fixed base prefix outside the singleton; getInstance does not use
     * this constructor.
     */
    Api24htv2(Context context, String host){
        this.context = context;
        this.host = host;
    }

    /**
     * Uses double-checked locking, so only the first caller constructs the instance. The rest of
     * the method runs on every call: it swaps in the caller's context, reloads host from the
     * api_url resource, applies the app-name overrides in order and reloads metricsHost.
     */
    public static Api24htv2 getInstance(Context context) {
        Api24htv2 localInstance = instance;
        if (localInstance == null) {
            synchronized (Api24htv2.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Api24htv2(context);
                }
            }
        }
        // Replaced on every call so dialogs and recreate calls target the screen that most
        // recently asked for the instance.
        if(instance.context != context){
            instance.context = context;
        }
        // Reassigned on every call, which discards any value passed to setHost in between.
        instance.host = context.getResources().getString(R.string.api_url);
        // Most overrides below apply only when the resource left host empty. The dev-flag checks
        // apply even when it did not, so they replace a configured URL.
        if(Application24htv.app_name.equals("motivtv") && instance.host.equals("")){
            instance.host = "https://alpha.example/v2";
        }
        // The dev2 check below runs after this one, so when both dev flags are set for this app
        // name the dev2 URL is the one that stays.
        if(Application24htv.app_name.equals("24htv") && Application24htv.isDev){
            instance.host = "https://dev.alpha.example/v2";
        }
        if(Application24htv.app_name.equals("24htv") && Application24htv.isDev2){
            instance.host = "https://dev2.alpha.example/v2";
        }
        if(Application24htv.app_name.equals("ufa") && instance.host.equals("")){
            instance.host = "https://bravo.example/v2";
        }
        if(Application24htv.app_name.equals("ufa") && Application24htv.isDev){
            instance.host = "https://dev.bravo.example/v2";
        }
        if(Application24htv.app_name.equals("greenpoint") && instance.host.equals("")){
            instance.host = "https://charlie.example/v2";
        }
        if(Application24htv.app_name.equals("smarttornado") && instance.host.equals("")){
            instance.host = "https://delta.example/v2";
        }
        if(Application24htv.app_name.equals("livetv") && instance.host.equals("")){
            instance.host = "https://echo.example/v2";
        }
        if(Application24htv.app_name.equals("tvscope") && instance.host.equals("")){
            instance.host = "https://bravo.example/v2";
        }
        if(Application24htv.app_name.equals("supertv") && instance.host.equals("")){
            instance.host = "https://foxtrot.example/v2";
        }
        if(Application24htv.app_name.equals("iformula") && instance.host.equals("")){
            instance.host = "https://charlie.example/v2";
        }
        if(Application24htv.app_name.equals("okstv") && instance.host.equals("")){
            instance.host = "https://golf.example/v2";
        }
        if(Application24htv.app_name.equals("neterra") && instance.host.equals("")){
            instance.host = "https://hotel.example/v2";
        }
        if(Application24htv.app_name.equals("kot") && instance.host.equals("")){
            instance.host = "https://india.example/v2";
        }
        if(Application24htv.app_name.equals("tvcom") && instance.host.equals("")){
            instance.host = "https://juliet.example/v2";
        }
        if(Application24htv.app_name.equals("net1") && instance.host.equals("")){
            instance.host = "https://kilo.example/v2";
        }
        if(Application24htv.app_name.equals("dunehd") && instance.host.equals("")){
            instance.host = "https://lima.example/v2";
        }
        if(Application24htv.app_name.equals("telekarta") && instance.host.equals("")){
            instance.host = "https://mike.example/v2";
        }
        if(Application24htv.app_name.equals("marwinkids") && instance.host.equals("")){
            instance.host = "https://juliet.example/v2";
        }
        if(Application24htv.app_name.equals("twinplay") && instance.host.equals("")){
            instance.host = "https://november.example/v2";
        }
        if(Application24htv.app_name.equals("megatv") && instance.host.equals("")){
            instance.host = "https://juliet.example/v2";
        }
        if(Application24htv.app_name.equals("ttc") && instance.host.equals("")){
            instance.host = "https://juliet.example/v2";
        }
        if(Application24htv.app_name.equals("redcom") && instance.host.equals("")){
            instance.host = "https://oscar.example/v2";
        }

        // Read after the host logic and taken from resources alone; no app-name override touches
        // the metrics prefix.
        instance.metricsHost = context.getResources().getString(R.string.metrics_domain);
        return instance;
    }

    /**
     * Affects only requests built after this call and before the next getInstance, which resets
     * host from resources.
     */
    public void setHost(String host) {
        this.setHostCalled = true;
        this.host = host;
    }

    // Re-authorizes the device, stores the new token and recreates the screen so it reloads with it.
    private void reauthorize() {
        authorizeDevice(User.deviceId).subscribe(new BiConsumer<JSONObject, Throwable>() {
            @Override
            public void accept(JSONObject result, Throwable throwable) {
                // A failed authorization (non-null throwable, null result) and a response without
                // an access_token both leave the stored user untouched and do not recreate the
                // screen.
                if (result == null || !result.has("access_token")) return;
                User.access_token = result.optString("access_token");
                User.isAuthorized = true;
                User.save(context);
                // The instanceof check skips the recreate when the stored context is not an
                // Activity, unlike the other recreate calls in this class, which cast directly.
                if (context instanceof Activity) ((Activity) context).recreate();
            }
        });
    }

    // Hides the access token when a URL is written to the log
    private static String maskToken(String url) {
        if (url == null) {
            return null;
        }
        // Example: "/channels?access_token=abc&x=1" becomes "/channels?access_token=***&x=1"; the
        // pattern stops at the next ampersand, so later parameters are kept.
        return url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    /**
     * Returns a cold Single: nothing is sent until subscription, and each subscription builds and
     * enqueues its own request. The url is relative to host unless nohost is true. The method
     * string must be lowercase "post", "delete" or "patch"; any other value, including "get" or
     * "POST", falls through to GET. With reauth true a successful response recreates the screen
     * instead of emitting.
     */
    private Single<JSONObject> getJsonObjectCall(final String url, final String method, final Map<String, String> params, final Map<String, String> headers, final String body, final boolean nohost, final boolean reauth) {
        return Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final SingleEmitter<JSONObject> emitter) throws Exception {
                Log.e("TRACKERS",maskToken(url));
                // The queue is created here rather than in the constructor, so it is bound to
                // whichever context is stored when the first request runs.
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }

                // Plain concatenation: the path must start with a slash when host ends without
                // one, e.g. host ".../v2" plus "/channels" gives ".../v2/channels".
                String req_url = host + url;
                if(nohost){
                    req_url = url;
                }
                // Copied into a final local so the error listener can test which endpoint failed.
                final String finalUrl = req_url;
                Log.e("NETWORK REQUEST",maskToken(finalUrl));

                // Three independent ifs rather than else-if; each compares exactly, so at most one
                // of them can match.
                int httpmethod = Request.Method.GET;
                if (method.equals("post")) {
                    httpmethod = Request.Method.POST;
                }
                if (method.equals("delete")) {
                    httpmethod = Request.Method.DELETE;
                }
                if (method.equals("patch")) {
                    httpmethod = Request.Method.PATCH;
                }

                // Wall-clock start time, read again in both listeners to log how long the round
                // trip took, retries included.
                final long requestStart = Calendar.getInstance().getTimeInMillis();
                JsonObjectRequest request = new JsonObjectRequest(
                        httpmethod,
                        req_url,
                        null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("NETWORK TIME",String.valueOf((Calendar.getInstance().getTimeInMillis()-requestStart))+" ms");
                                // In reauth mode the caller's subscriber never receives onSuccess;
                                // recreating the Activity replaces the result.
                                if (!reauth) {
                                    try {
                                        // Rebuilding from the serialized text gives the subscriber
                                        // its own JSONObject, separate from the one Volley parsed.
                                        JSONObject parsed = new JSONObject(response.toString());
                                        emitter.onSuccess(parsed);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    ((Activity)context).recreate();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("NETWORK TIME",String.valueOf((Calendar.getInstance().getTimeInMillis()-requestStart))+" ms");
                                if(error!=null) {
                                    final NetworkResponse response = error.networkResponse;
                                    Log.e("NETWORK ERROR", String.valueOf(error.toString()));
                                    // A 401 triggers device re-authorization and is passed on
                                    // without the error dialogs.
                                    // Auth endpoints are excluded so a failing auth call cannot
                                    // re-trigger itself.
                                    if (response != null && response.statusCode == 401 && !finalUrl.contains("/auth/device") && !finalUrl.contains("/auth/otp")) {
                                        // The error is emitted right away without waiting for
                                        // reauthorize, so the caller sees the 401 while the new
                                        // token request is still running.
                                        reauthorize();
                                        emitter.onError(error);
                                    } else {
                                        // handleError runs before onError, so any dialog or
                                        // profile reset is already under way when the subscriber's
                                        // error handler fires.
                                        handleError(error, finalUrl, method);
                                        emitter.onError(error);
                                    }
                                }else{
                                    Log.e("NETWORK ERROR", "error is null");
                                    emitter.onError(error);
                                }
                            }
                        }
                ) {

                    @Override
                    public HashMap<String, String> getParams() {
                        HashMap<String, String> res = new HashMap<String, String>();
                        if(params!=null) {
                            for (final String s : params.keySet()) {
                                res.put(s, params.get(s));
                            }
                        }
                        Log.v("NETWORK PARAMS", "CREATED");
                        return res;
                    }

                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Only logs the response headers; the status code and body go to the
                        // parent JsonObjectRequest parsing unchanged.
                        String cheaders = response.headers.toString();
                        Log.e("COOKIERESPONSE",cheaders);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public byte[] getBody() {
                        // A non-null body is sent as-is. String.getBytes() uses the platform
                        // default charset, which is UTF-8 on Android and matches the content type
                        // declared below.
                        if (body != null) {
                            Log.e("BODY", String.valueOf(body.length()));
                            return body.getBytes();
                        } else {
                            return super.getBody();
                        }
                    }

                    //This is for Headers If You Needed
                    @Override
                    public Map<String, String> getHeaders() {
                        // Accept-Language is chosen by app name: a fixed "bg" for three names, a
                        // locale string resource for one, and the device's language code (for
                        // example "en") for all others.
                        Map<String, String> res = new HashMap<String, String>();
                        res.put("Accept", "application/json");
                        if(Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("playtv")){
                            res.put("Accept-Language", "bg");
                        }
                        else if(Application24htv.app_name.equals("balticom")){
                            res.put("Accept-Language", context.getResources().getString(R.string.current_locale));
                        }
                        else{
                            res.put("Accept-Language", Locale.getDefault().getLanguage());
                        }
                        // Caller headers are added last, so a caller can override both Accept and
                        // Accept-Language.
                        if(headers!=null) {
                            for (final String s : headers.keySet()) {
                                res.put(s, headers.get(s));
                            }
                        }
                        Log.v("NETWORK HEADERS", "CREATED");
                        return res;
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declared for every request, including GETs with no body.
                        return "application/json; charset=utf-8";

                    }

                };
                // 15000 ms initial timeout and up to 3 retries. With the default backoff
                // multiplier of 1 the timeout doubles on each retry, 15 s, 30 s, 60 s, 120 s, so
                // one call can take four attempts before the error listener runs.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        });
    }

    /**
     * Mirrors getJsonObjectCall for endpoints whose response body is a top-level JSON array, with
     * the same lazy-Single, URL, method and reauth rules.
     */
    private Single<JSONArray> getJsonArrayCall(final String url, final String method, final Map<String, String> params, final Map<String, String> headers, final String body, final boolean nohost, final boolean reauth) {
        return Single.create(new SingleOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(final SingleEmitter<JSONArray> emitter) throws Exception {
                Log.e("TRACKERS",maskToken(url));
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }

                // Same concatenation as the object builder; a nohost call must pass an absolute
                // URL.
                String req_url = host + url;
                if(nohost){
                    req_url = url;
                }
                final String finalUrl = req_url;
                Log.e("NETWORK REQUEST",maskToken(finalUrl));

                int httpmethod = Request.Method.GET;
                if (method.equals("post")) {
                    httpmethod = Request.Method.POST;
                }
                if (method.equals("delete")) {
                    httpmethod = Request.Method.DELETE;
                }
                if (method.equals("patch")) {
                    httpmethod = Request.Method.PATCH;
                }

                final long requestStart = Calendar.getInstance().getTimeInMillis();
                JsonArrayRequest request = new JsonArrayRequest(
                        httpmethod,
                        req_url,
                        null,
                        new Response.Listener<JSONArray>() {

                        @Override
                    public void onResponse(JSONArray response) {
                            Log.e("NETWORK TIME",String.valueOf((Calendar.getInstance().getTimeInMillis()-requestStart))+" ms");
                        // With reauth true nothing is emitted and the stored context is recreated
                        // instead.
                        if (!reauth) {
                            try {
                                // Reparsing the array's text hands the subscriber a separate
                                // JSONArray instance.
                                JSONArray parsed = new JSONArray(response.toString());
                                emitter.onSuccess(parsed);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            ((Activity)context).recreate();
                        }
                    }
                },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("NETWORK TIME",String.valueOf((Calendar.getInstance().getTimeInMillis()-requestStart))+" ms");
                            if(error!=null) {
                                final NetworkResponse response = error.networkResponse;
                                Log.e("NETWORK ERROR", String.valueOf(error.getMessage()));
                                // Only the device-auth path is excluded here, so a 401 from any
                                // other URL, the OTP endpoints included, starts re-authorization
                                // and skips handleError.
                                if (response != null && response.statusCode == 401 && !finalUrl.contains("/auth/device")) {
                                    reauthorize();
                                    emitter.onError(error);
                                } else {
                                    handleError(error, finalUrl, method);
                                    emitter.onError(error);
                                }
                            }else{
                                Log.e("NETWORK ERROR", "error is null");
                                emitter.onError(error);
                            }
                            }
                }
        )
                {

                    @Override
                    public HashMap<String, String> getParams() {
                        HashMap<String, String> res = new HashMap<String, String>();
                        if(params!=null) {
                            for (final String s : params.keySet()) {
                                res.put(s, params.get(s));
                            }
                        }
                        // Same as the object variant: a copy of the caller's map, empty when
                        // params is null.
                        Log.v("NETWORK PARAMS", "CREATED");
                        return res;
                    }

                    @Override
                    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                        String cheaders = response.headers.toString();
                        Log.e("COOKIERESPONSE",cheaders);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public byte[] getBody() {
                        if (body != null) {
                            Log.e("BODY", String.valueOf(body.length()));
                            return body.getBytes();
                        } else {
                            return super.getBody();
                        }
                    }

                    //This is for Headers If You Needed
                    @Override
                    public Map<String, String> getHeaders() {
                        // Same header rules as the object builder: language by app name, then
                        // caller headers laid over the defaults.
                        Map<String, String> res = new HashMap<String, String>();
                        res.put("Accept", "application/json");
                        if(Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("playtv")){
                            res.put("Accept-Language", "bg");
                        }
                        else if(Application24htv.app_name.equals("balticom")){
                            res.put("Accept-Language", context.getResources().getString(R.string.current_locale));
                        }
                        else{
                            res.put("Accept-Language", Locale.getDefault().getLanguage());
                        }
                        if(headers!=null) {
                            for (final String s : headers.keySet()) {
                                res.put(s, headers.get(s));
                            }
                        }
                        Log.v("NETWORK HEADERS", "CREATED");
                        return res;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";

                    }

                };
                // Same timeout and retry schedule as the object builder: 15 s initial timeout
                // doubling over up to three retries.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        });
    }

    /**
     * Returns the raw response text with no JSON parsing, which suits documents fetched from
     * absolute URLs and metrics pings. Unlike the JSON builders, this one makes a single attempt
     * without retries.
     */
    private Single<String> getStringCall(final String url, final String method, final Map<String, String> params, final Map<String, String> headers, final String body, final boolean nohost, final boolean reauth) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                Log.e("TRACKERS",maskToken(url));
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }

                String req_url = host + url;
                if(nohost){
                    req_url = url;
                }
                final String finalUrl = req_url;
                Log.e("NETWORK REQUEST",maskToken(finalUrl));

                // Same method mapping as the JSON builders: only exact lowercase "post", "delete"
                // and "patch" change the default GET.
                int httpmethod = Request.Method.GET;
                if (method.equals("post")) {
                    httpmethod = Request.Method.POST;
                }
                if (method.equals("delete")) {
                    httpmethod = Request.Method.DELETE;
                }
                if (method.equals("patch")) {
                    httpmethod = Request.Method.PATCH;
                }
                final long requestStart = Calendar.getInstance().getTimeInMillis();
                StringRequest request = new StringRequest(httpmethod, req_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("NETWORK TIME",String.valueOf((Calendar.getInstance().getTimeInMillis()-requestStart))+" ms");
                                // The body text is passed through unchanged; in reauth mode the
                                // screen is recreated instead.
                                if (!reauth) {
                                    emitter.onSuccess(response.toString());
                                }else{
                                    ((Activity)context).recreate();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("NETWORK TIME",String.valueOf((Calendar.getInstance().getTimeInMillis()-requestStart))+" ms");
                                if(error!=null) {
                                    final NetworkResponse response = error.networkResponse;
                                    // As in the array builder, only the device-auth path is
                                    // excluded from re-authorization; the error itself is logged
                                    // only inside handleError, not here.
                                    if (response != null && response.statusCode == 401  && !finalUrl.contains("/auth/device")) {
                                        reauthorize();
                                        emitter.onError(error);
                                    } else {
                                        handleError(error, finalUrl, method);
                                        emitter.onError(error);
                                    }
                                }else{
                                    emitter.onError(error);
                                }
                            }
                        }
                ) {
                    @Override
                    public HashMap<String, String> getParams() {
                        // Copies the caller's params into a new map; a null map gives an empty
                        // one.
                        HashMap<String, String> res = new HashMap<String, String>();
                        if(params!=null) {
                            for (final String s : params.keySet()) {
                                res.put(s, params.get(s));
                            }
                        }
                        Log.v("NETWORK PARAMS", "CREATED");
                        return res;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String cheaders = response.headers.toString();
                        Log.e("COOKIERESPONSE",cheaders);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public byte[] getBody() {
                        if (body != null) {
                            Log.e("BODY", String.valueOf(body.length()));
                            return body.getBytes();
                        } else {
                            // With no explicit body the parent StringRequest body is used; if that
                            // throws AuthFailureError an empty byte array is sent instead of
                            // failing the request.
                            try {
                                return super.getBody();
                            } catch (AuthFailureError authFailureError) {
                                authFailureError.printStackTrace();
                                return "".getBytes();
                            }
                        }
                    }

                    //This is for Headers If You Needed
                    @Override
                    public Map<String, String> getHeaders() {
                        // Same header assembly as the JSON builders, with caller headers applied
                        // last.
                        Map<String, String> res = new HashMap<String, String>();
                        res.put("Accept", "application/json");
                        if(Application24htv.app_name.equals("net1") || Application24htv.app_name.equals("neterra") || Application24htv.app_name.equals("playtv")){
                            res.put("Accept-Language", "bg");
                        }
                        else if(Application24htv.app_name.equals("balticom")){
                            res.put("Accept-Language", context.getResources().getString(R.string.current_locale));
                        }
                        else{
                            res.put("Accept-Language", Locale.getDefault().getLanguage());
                        }
                        if(headers!=null) {
                            for (final String s : headers.keySet()) {
                                res.put(s, headers.get(s));
                            }
                        }
                        Log.v("NETWORK HEADERS", "CREATED");
                        return res;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";

                    }

                };
                // Zero retries: a 15 s timeout, then the error listener runs straight away.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        15000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        });
    }

    /**
     * Works through the error in a fixed order, and each matching branch returns. First the
     * profile-list reset; then message extraction; then the unknown-host dialog; then the status
     * checks 400, 5xx/404, 403 and 451. Errors that match none of these (no response, 401 from
     * auth URLs, 5xx on device or delete calls, other codes) fall through to the offline check at
     * the end. url is the full request URL, method the lowercase string given to the builder.
     */
    private void handleError(VolleyError error, String url, String method){
        String dialog_message = "";
        if(error!=null) {
            Log.e("NETWORK ERROR", "error is " + error.getMessage() + "; ");
            // Only errors that carry a response body take part in the profile reset and message
            // extraction; timeouts and DNS failures skip straight to the unknown-host check.
            if(error.networkResponse!=null && error.networkResponse.data!=null){
                // Matches only the literal "users/self/profiles/?" text, i.e. the list call with a
                // query string. Any status with a body clears the stored profileId and recreates,
                // so the screen reloads without a selected profile.
                if(url.contains("users/self/profiles/?")){
                    SharedPreferences settings = context.getSharedPreferences("UserData", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("profileId", "");
                    // commit writes synchronously, so the cleared profileId is on disk before the
                    // recreate reads preferences again.
                    editor.commit();
                    ((Activity)context).recreate();
                    return;
                }
                // Expects a body shaped like {"error":{"message":"..."}}. The extracted text is
                // used only by the 451 dialog below; any other shape leaves dialog_message empty.
                try {
                    String json = new String(error.networkResponse.data, "UTF-8");
                    JSONObject err = new JSONObject(json);
                    JSONObject errorObject = err.getJSONObject("error");
                    String msg = errorObject.getString("message");
                    dialog_message = msg;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Matched case-insensitively against the error text, e.g.
            // "java.net.UnknownHostException: ..." contains "unknownhostexception". URLs
            // containing "tnscounter" are excluded and continue to the status checks.
            if(error.getMessage()!=null && error.getMessage().toLowerCase().contains("unknownhostexception") && !url.contains("tnscounter")){
                // Dismisses and drops the previous unknown-host dialog so that repeated failures
                // leave only one on screen.
                if((unknownHostAlert!=null && context!=null)){
                    if (unknownHostAlert.isShowing()) {
                        unknownHostAlert.cancel();
                    }
                    unknownHostAlert = null;
                }
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context);
                // Not cancelable, so the user must choose: Wi-Fi settings (then recreate), retry
                // (recreate only), or exit, which finishes the Activity with RESULT_CANCELED.
                builder.setTitle(context.getString(R.string.no_connection))
                        .setMessage(context.getString(R.string.check_connection))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.settings), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null) {
                                            dialog.cancel();
                                        }
                                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        ((Activity)context).recreate();
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.retry), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null) {
                                            dialog.cancel();
                                        }
                                        ((Activity)context).recreate();
                                    }
                                })
                        .setNeutralButton(context.getString(R.string.exit), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity)context).setResult(Activity.RESULT_CANCELED);
                                        ((Activity)context).finish();
                                    }
                                });
                unknownHostAlert = builder.create();
                // show is wrapped because it can throw when the Activity is no longer in a state
                // that can host a window; the error is only printed.
                if((unknownHostAlert!=null && context!=null)){
                    try {
                        unknownHostAlert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Returns without the offline check, so a DNS failure never opens both connection
                // dialogs.
                return;
            }
            final NetworkResponse response = error.networkResponse;
            // Extra logging only for the counter URL; it does not change which branch below
            // handles the error.
            if(url.contains("tnscounter")){
                if(response!=null){
                Log.e("ERROR",String.valueOf(response.statusCode));
                Log.e("ERROR",new String(response.data));}
                Log.e("ERROR",String.valueOf(error.getMessage()));
                Log.e("ERROR",String.valueOf(error.getLocalizedMessage()));}
            // A 400 is logged and swallowed with no dialog, leaving the caller's onError to react.
            if (response!= null && response.statusCode == 400) {
                Log.e("ERROR",String.valueOf(response.statusCode));
                Log.e("ERROR",new String(response.data));
                Log.e("ERROR","callback worked");
                return;
            } else if(!url.contains("agreement") && response!= null && ((response.statusCode >= 500  && response.statusCode < 600) || response.statusCode == 404) && !url.contains("device") && !method.equals("delete")){
                // Catches single-profile URLs such as "users/self/profiles/12?..." that the
                // earlier literal check missed; clears the stored profile and recreates instead of
                // showing a dialog.
                if(url.contains("users/self/profiles/")){
                    SharedPreferences settings = context.getSharedPreferences("UserData", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("profileId", "");
                    editor.commit();
                    ((Activity)context).recreate();
                    return;
                }
                // Stat and history calls fail silently on 5xx or 404, so background reporting does
                // not interrupt the user.
                if(url.contains("users/self/stat/") || url.contains("users/self/history/")){
                    return;
                }
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.server_not_found))
                .setMessage(context.getString(R.string.server_not_found_message))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(dialog!=null){
                                    dialog.cancel();
                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                return;
            }else if(url.contains("agreement") && response!= null && ((response.statusCode >= 500  && response.statusCode < 600) || response.statusCode == 404)){
                return;
            } else if(response!= null && response.statusCode == 403 && context!=null){
                String str_response = new String(response.data);
                // Expects {"detail":"..."}; the text becomes the dialog title, and cancelling
                // finishes the Activity. A body without "detail" is only printed and no dialog
                // appears.
                if(url.contains("users/self/devices")){
                    try {
                        String json = new String(response.data, "UTF-8");
                        JSONObject err = new JSONObject(json);
                        String msg = err.getString("detail");
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(context);
                        builder.setTitle(msg)
                                .setCancelable(false)
                                .setNegativeButton(context.getString(R.string.cancel), new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (dialog != null) {
                                                    dialog.cancel();
                                                }
                                                ((Activity)context).finish();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else
                if(str_response.toLowerCase().contains("subscription_needed")){
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.error))
                            .setMessage(context.getString(R.string.subscription_required))
                            .setCancelable(false)
                            .setNegativeButton(context.getString(R.string.cancel), new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if(dialog!=null){
                                                dialog.cancel();
                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Both substrings must appear; this dialog just closes and leaves the screen
                    // open.
                    if(url.contains("stream") && url.contains("channel")){
                        builder.setTitle(context.getString(R.string.error))
                                .setMessage(context.getResources().getString(R.string.channel_not_accessible))
                                .setCancelable(false)
                                .setPositiveButton("ОК", new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        builder.create().show();
                    }else {
                        builder = new AlertDialog.Builder(context);
                        // Shows the country and IP already stored on User rather than anything
                        // from the response; cancelling finishes the Activity.
                        builder.setTitle(context.getString(R.string.region_restriction))
                                .setMessage(context.getString(R.string.country)+": " + User.country + ", "+context.getString(R.string.ip)+":" + User.ip)
                                .setCancelable(false)
                                .setNegativeButton(context.getString(R.string.cancel), new
                                        DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (dialog != null) {
                                                    dialog.cancel();
                                                }
                                                ((Activity)context).finish();
                                            }
                                        });
                        builder.create().show();
                    }
                }
                return;
            } else if(response!=null && response.statusCode==451){
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.error))
                .setMessage(dialog_message.equals("")?"Обработка запроса завершена с ошибкой (статус 451)":dialog_message)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                ((Activity)context).finish();
                            }
                        });
                builder.create().show();
                return;
            }
        }else{
            Log.e("NETWORK ERROR","ERROR IS EMPTY");
        }
        // Reached when no earlier branch returned, including when error is null; a dialog appears
        // only if there is no active connected or connecting network.
        if(!isOnline()){
            // Cancels any earlier offline dialog first so that repeated failures do not stack
            // copies.
            if((offlineAlert!=null && context!=null)){offlineAlert.cancel();}
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.check_connection))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.settings), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(dialog!=null){
                                        dialog.cancel();
                                    }
                                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    ((Activity)context).recreate();
                                }
                            })
                    .setNeutralButton(context.getString(R.string.exit), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ((Activity)context).setResult(Activity.RESULT_CANCELED);
                                    ((Activity)context).finish();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.retry), new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(dialog!=null){
                                        dialog.cancel();
                                    }
                                    ((Activity)context).recreate();
                                }
                            });
            offlineAlert = builder.create();
            if((offlineAlert!=null && context!=null)) {
                offlineAlert.show();
            }
        }
    }

    /**
     * JSONObject.quote escapes and wraps the phone. Example: phone "+100" gives {"username" :
     * "+100", "<login key>" : "+100"}, where the second key name comes from a string resource.
     */
    public Single<JSONObject> sendPhone(final String phone) {
        return getJsonObjectCall(
                context.getResources().getString(R.string.otps_url),
                "post",
                null,
                null,
                "{\"username\" : "+JSONObject.quote(phone)+", \""+context.getResources().getString(R.string.login_param_name)+"\" : "+JSONObject.quote(phone)+"}",false, false);
    }

    /**
     * Posts the caller's object serialized as-is to the users path from resources; no token is
     * appended.
     */
    public Single<JSONObject> postUser(final JSONObject json) {
        return getJsonObjectCall(
                context.getResources().getString(R.string.users_url),
                "post",
                null,
                null,
                json.toString(),false, false);
    }

    /**
     * Both values go through JSONObject.quote, so quotes or backslashes in the phone or code are
     * escaped inside the body.
     */
    public Single<JSONObject> sendCode(final String phone, String code) {
        return getJsonObjectCall(
                context.getResources().getString(R.string.otp_url),
                "post",
                null,
                null,
                "{\""+context.getResources().getString(R.string.login_param_name)+"\" : "
                        +JSONObject.quote(phone)+", \"token\" : "+JSONObject.quote(code)+"}",false, false);
    }

    /**
     * The id is placed between literal quotes without escaping, so it must not contain a quote or
     * backslash. This path is excluded from 401 re-authorization in all three builders, so a
     * failing auth call cannot start another one.
     */
    public Single<JSONObject> authorizeDevice(String id) {
        return getJsonObjectCall(
                "/auth/device",
                "post",
                null,
                null,
                "{\"device_id\" : \"" + id + "\"}",false, false);
    }
    /**
     * Passing true makes a successful response recreate the current Activity instead of emitting
     * the JSON to the subscriber.
     */
    public Single<JSONObject> authorizeDevice(String id, Boolean reauth) {
        return getJsonObjectCall(
                "/auth/device",
                "post",
                null,
                null,
                "{\"device_id\" : \"" + id + "\"}",false, reauth);
    }

    /**
     * Returns a raw Single whose value is a JSONArray, since it goes through the array builder.
     */
    public Single getUserDevices() {
        return getJsonArrayCall(
                "/users/self/devices?access_token="+User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * The device type is "tablet" or "phone" from the isTablet resource.
     */
    public Single addUserDevice(String id) {
        // The serial field is the given id; vendor, model and OS version come from
        // android.os.Build and are inserted without escaping. Because the URL contains "device",
        // 5xx or 404 replies skip the server-error dialog.
        return getJsonObjectCall(
                "/users/self/devices?access_token="+User.access_token,
                "post",
                null,
                null,
                "{\"vendor\" : \""+Build.MANUFACTURER+"\", \"model\" : \""+ Build.MODEL +"\", \"serial\" : \"" + id + "\", \"device_type\" : \""
                        +(context.getResources().getBoolean(R.bool.isTablet)?"tablet":"phone")+"\", \"version\" : \""+ Build.VERSION.RELEASE +"\", \"application_type\" : \"android-mobile\" }"
                ,false,false);
    }

    /**
     * Deletes the device stored in User.deviceId. The "delete" method and the "device" substring
     * both keep 5xx and 404 errors out of the server-error dialog.
     */
    public Single removeUserDevice() {
        return getJsonObjectCall(
                "/users/self/devices/"+ User.deviceId+"?access_token="+User.access_token,
                "delete",
                null,
                null,
                null,false,false);
    }

    /**
     * Same as the no-argument version but removes the device given by id, for example another
     * entry from getUserDevices.
     */
    public Single removeUserDevice(String id) {
        return getJsonObjectCall(
                "/users/self/devices/"+ id+"?access_token="+User.access_token,
                "delete",
                null,
                null,
                null,false,false);
    }
    /**
     * Sent without an access token in the query, unlike most user endpoints here.
     */
    public Single getUserNetwork() {
        return getJsonObjectCall(
                "/users/self/network",
                "get",
                null,
                null,
                null,false,false);
    }
    public Single getUserNetworkMotiv() {
        return getJsonObjectCall(
                "/users/self/network?provider=motiv",
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * prv_id is appended to the query without URL-encoding.
     */
    public Single getUserNetworkProvider(String prv_id) {
        return getJsonObjectCall(
                "/users/self/network?provider="+prv_id,
                "get",
                null,
                null,
                null,false,false);
    }
    /**
     * url must be absolute because nohost is true; the raw text is returned. 5xx or 404 are silent
     * only when the URL itself contains "agreement".
     */
    public Single getUserAgreement(String url){
        return getStringCall(
                url,
                "get",
                null,
                null,
                null,true,false);
    }
    /**
     * Response is a JSON array of channels with their white-background images included.
     */
    public Single getChanels() {
        return getJsonArrayCall(
                "/channels?includes=images.whiteback&access_token="+User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    public Single getPackets() {
        return getJsonArrayCall(
                "/packets?includes=videos,availables&access_token=" + User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    public Single getChannelPackets(int id) {
        return getJsonArrayCall(
                "/channels/"+String.valueOf(id)+"/packets?access_token=" + User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    public Single getChannelPacketsQuickSales(int id) {
        return getJsonArrayCall(
                "/channels/"+String.valueOf(id)+"/quick_sales_packets?access_token=" + User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * Single packet fetched by numeric id as a JSON object, unlike the list calls above.
     */
    public Single getPacket(int id) {
        return getJsonObjectCall(
                "/packets/"+String.valueOf(id)+"?access_token=" + User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * Unlike most endpoint methods here, the return type is typed as Single<JSONArray>.
     */
    public Single<JSONArray> getVideoPacketsQuickSales(final int id){
        return getJsonArrayCall(
                "/videos/sources/"+String.valueOf(id)+"/quick_sales_packets?access_token=" + User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * Sends the array's JSON text as the body and expects a JSON array in return.
     */
    public Single postUserSubscriptions(final JSONArray json) {
        return getJsonArrayCall(
                "/users/self/subscriptions?access_token=" + User.access_token,
                "post",
                null,
                null,
                json.toString(),false,false);
    }

    /**
     * No token in the query, so this can run before the user is authorized.
     */
    public Single getPlatformConfiguration() {
        return getJsonObjectCall(
                "/platform/configuration",
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * Because the URL contains "users/self/history/", 5xx or 404 replies are ignored silently.
     */
    public Single getUserHistoryItem(final String id){
        return getJsonObjectCall(
                "/users/self/history/"+id+"?access_token=" + User.access_token,
                "get",
                null,
                null,
                null,false,false);
    }

    /**
     * Returns null instead of a Single when the app's own package info cannot be read, so callers
     * have to check before subscribing.
     */
    public Single sendMetrics(String metrics_method, String suffix){
        try {
            // The URL is absolute (nohost true) and built from instance.metricsHost, the
            // singleton's value, not this object's. The signature is computed from the method name
            // and suffix, and the suffix is then appended after the sig parameter. The request
            // goes through the string builder, so it has no retries.
            return getStringCall(instance.metricsHost+metrics_method+"?did="+Garbage.deviceId+"&sid="+ Garbage.sessionId
                    +"&prv="+ Garbage.providerId+"&c="+ Metrics.sessionIndex +"&vd=android-mobile&a=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
                    +"&as="+ Garbage.appStartBuildNumber+"&pt="+ User.getUserProfileTypeId()+"&us="+ User.getState()+"&u="+ User.id
                    +"&gi="+Metrics.globalIndex + "&ver=9&ab={}&sig="+Metrics.calculateSignature(context,metrics_method, suffix)+suffix,"get",null,null,null,true,false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
