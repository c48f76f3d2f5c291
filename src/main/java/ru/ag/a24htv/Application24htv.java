/*
 * Sets up process-wide state when the app starts and runs two repeating checks on a main-thread
 * Handler. onCreate picks app_name and the dev flags from the package name and publishes itself
 * through _instance. It also fills shared statics in Garbage (ids, typefaces, localized strings),
 * installs an accept-all default CookieManager, starts the advertising-id task and requests
 * platform settings through RxJava. Both checkTariffs and checkMessages read current_activity,
 * which only setCurrentActivity changes, to decide where to show a screen or dialog. Each check
 * reschedules itself with postDelayed after it runs, except in the cases noted at each one.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Message;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.PlatformConfiguration;
import ru.ag.a24htv.Data.User;
import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;

public class Application24htv extends ValvoroTVPlayerApplication {
    /**
     * Assigned in onCreate; get() returns null before that assignment.
     */
    public static Application24htv _instance;
    //Преферанцы
    private static final String COOKIE_KEY = "Cookie";
    private static final String SESSION_COOKIE = "guid";
    private static final String SET_COOKIE_KEY = "Set-Cookie";
    private SharedPreferences _preferences;

    /**
     * Starting brand key. onCreate overwrites it, first from a string resource and then by
     * package-name tests. sendGAEvent only logs while it equals "24htv".
     */
    public static String app_name = "24htv";
    /**
     * Build-variant flags derived from the package name in onCreate.
     */
    public static boolean isDev = false;
    public static boolean isDev2 = false;

    /**
     * Installed in onCreate as the process-wide default cookie handler.
     */
    public CookieManager manager;


        public static Application24htv get() {

        return _instance;
    }

    /**
     * Built with no Looper, so it binds to the thread that creates the application, and every
     * runnable posted here runs there.
     */
    Handler mHandler = new Handler();

    /**
     * Null until the first setCurrentActivity call. Both checks treat null as having nowhere to
     * show UI.
     */
    Activity current_activity = null;

    public void setCurrentActivity(Activity activity) {
        current_activity = activity;

    };
    
    /**
     * Does nothing, and schedules nothing, when there is no access token. A successful empty JSON
     * array opens NoMoneyActivity for result on the current activity and does not reschedule, so
     * polling stops there. A non-empty array, or the error callback, schedules the next run in
     * 600000 ms (10 minutes).
     */
    public Runnable checkTariffs = new Runnable() {
        @Override
        public void run() {
            if (User.access_token != null && !User.access_token.isEmpty()) {
                Api24htv.getInstance(Application24htv.this.getApplicationContext()).getUserCurrentSubscription(new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        try {
                            // result is converted to text and parsed as an array. On a
                            // JSONException the stack trace is printed and no further check is
                            // scheduled.
                            JSONArray data = new JSONArray(result.toString());
                            if (data.length() == 0) {
                                //нет подписок — показать экран NoMoney
                                if (current_activity != null) {
                                    String activity_name = current_activity.getClass().getName();
                                    // The case-insensitive match on the fully qualified class name
                                    // keeps a second NoMoney screen from opening over one that is
                                    // already current.
                                    if (!activity_name.toLowerCase().contains("nomoney")) {
                                        current_activity.startActivityForResult(new Intent(getApplicationContext(), NoMoneyActivity.class),0);
                                    }
                                }
                            } else {
                                //проверить снова через 10 минут
                                mHandler.postDelayed(checkTariffs, 600000);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        //проверить снова через 10 минут
                        mHandler.postDelayed(checkTariffs, 600000);
                    }
                });
            }
        }
    };


    /**
     * Static guard, so startMessages posts checkMessages only once, however many times it is
     * called.
     */
    public static boolean isMessageStarted= false;

    public void startMessages() {
        if (!isMessageStarted) {
            // post runs the first check on the next turn of the loop. After that it reschedules
            // itself every 900000 ms (15 minutes).
            mHandler.post(checkMessages);
            isMessageStarted = true;
        }
    }

        /**
         * Reused list holding the last fetched batch. It is created in onCreate, cleared and
         * refilled on each successful fetch, and read again when the dialog button is pressed.
         */
        ArrayList<Message> messages;

        /**
         * With no current activity, or one whose class name contains "authorization" or "profile",
         * it only reschedules. Otherwise it fetches messages through the Api24htv instance for
         * that activity and shows only the first one, in a dialog that cannot be cancelled.
         * Pressing the button closes the dialog and asks the API to delete that message.
         */
        private Runnable checkMessages = new Runnable() {
            @Override
            public void run() {
                //В авторизации и профиле сообщения не показываем
                if (current_activity == null) {
                    mHandler.postDelayed(checkMessages, 900000);
                } else if (current_activity.getClass().getName().toLowerCase().contains("authorization")||
        current_activity.getClass().getName().toLowerCase().contains("profile")) {
                    mHandler.postDelayed(checkMessages, 900000);
                }
                else {
                    Api24htv api = Api24htv.getInstance(current_activity);
                    //Получить сообщения
                    api.getUserMessages(new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            // Rescheduling happens before parsing, so a JSON error below still
                            // leaves polling running.
                            mHandler.postDelayed(checkMessages, 900000);
                            try {
                                JSONArray data = new JSONArray(result.toString());
                                messages.clear();
                                //Если пришли сообщения
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject json = data.getJSONObject(i);
                                    messages.add(new Message(json));
                                }
                                if (messages.size()>0) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(current_activity);
                                    // Title and text are both rendered as HTML, and the title is
                                    // wrapped in bold tags.
                                    alertDialogBuilder.setTitle(Html.fromHtml("<b>"+messages.get(0).title+"</b>"))
                                            .setMessage(Html.fromHtml(messages.get(0).text))
                                            .setCancelable(false)
                                            .setPositiveButton("Закрыть",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // The id comes from messages at the moment the
                                                    // button is pressed. Both delete callbacks do
                                                    // nothing with the outcome.
                                                    api.deleteUserMessage(messages.get(0).id, new APICallback() {
                                                        @Override
                                                        public void callback(Object result, Object error) {
                                                            //бог с ней
                                                        }
                                                    }, new APICallback() {
                                                        @Override
                                                        public void callback(Object result, Object error) {
                                                            //бог с ней
                                                        }
                                                    });
                                                }
                                            });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    // Shows the dialog only if an activity is still registered
                                    // when the response arrives.
                                    if (current_activity != null) {
                                        alertDialog.show();
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            //проверить снова через 15 минут
                            mHandler.postDelayed(checkMessages, 900000);
                        }
                    });
                }
            }
        };

        //Получение параметров устройства

        public static int getNavbarHeight(Context c) {
        // Looks up the platform's dimension by name. getIdentifier returns 0 when it is absent,
        // and then this returns 0; otherwise it returns the size in pixels.
        Resources resources = c.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    };

    /**
     * Same lookup as getNavbarHeight, for the status bar height; returns 0 when the resource is
     * absent.
     */
    public static int getStatusbarHeight(Context c) {
        Resources resources = c.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return  resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Logs through Firebase Analytics only when app_name is "24htv"; every other brand sends
     * nothing from here.
     */
    public static  void sendGAEvent(FirebaseAnalytics firebaseAnalytics, Bundle bundle, String event_name) {
        if (app_name.equals("24htv")) {
            firebaseAnalytics.logEvent(event_name,bundle);

        }
    }

    //ИНИТИАЛИЗАЦИЯ

    @Override
    public void onCreate(){
        super.onCreate();

        // The package-name tests below are independent ifs, so when a package contains several of
        // these substrings, the last matching test decides app_name.
        app_name = this.getResources().getString(R.string.internal_app_name);
        if (this.getPackageName().contains("ufa24htv")) app_name = "ufa";
        if (this.getPackageName().contains("zelenaya24htv")) {
            app_name = "greenpoint";
            // Only this brand starts the subscription check at startup. It runs synchronously
            // here, so it sees whatever User.access_token holds at this point.
            checkTariffs.run();
        }
        if (this.getPackageName().contains("motivtv")) app_name = "motivtv";
        if (this.getPackageName().contains("smarttornado24htv")) app_name = "smarttornado";
        if (this.getPackageName().contains("liketv")) app_name = "livetv";
        if (this.getPackageName().contains("tvscope24htv")) app_name = "tvscope";
        if (this.getPackageName().contains("supertv24htv")) app_name = "supertv";
        if (this.getPackageName().contains("iformula24htv")) app_name = "iformula";
        if (this.getPackageName().contains("okstv24htv")) app_name = "okstv";
        if (this.getPackageName().contains("neterra")) app_name = "neterra";
        if (this.getPackageName().contains("kot24htv")) app_name = "kot";
        if (this.getPackageName().contains("tvcom24htv")) app_name = "tvcom";
        if (this.getPackageName().contains("balticom")) app_name = "balticom";
        if (this.getPackageName().contains("net124htv")) app_name = "net1";
        if (this.getPackageName().contains("dunehd24htv")) app_name = "dunehd";
        if (this.getPackageName().contains("telekarta")) app_name = "telekarta";
        if (this.getPackageName().contains("marwinkids")) app_name = "marwinkids";
        if (this.getPackageName().contains("twinplay")) app_name = "twinplay";
        if (this.getPackageName().contains("mtrend")) app_name = "mtrend";
        if (this.getPackageName().contains("redmax")) app_name = "redmax";
        if (this.getPackageName().contains("megatv")) app_name = "megatv";
        if (this.getPackageName().contains("ttc")) app_name = "ttc";
        if (this.getPackageName().contains("redcom")) app_name = "redcom";

        // "dev2" contains "dev", so the first test also matches it. The second test then sets
        // isDev back to false and isDev2 to true.
        if (this.getPackageName().contains("dev")) isDev = true;
        if (this.getPackageName().contains("dev2")) {
            isDev =false;
            isDev2 =true;
        }


        // Must exist before checkMessages runs, because its callback clears and fills this list.
        messages = new ArrayList<>();


        // From here on, get() returns this object.
        _instance = this;
        _preferences = PreferenceManager.getDefaultSharedPreferences(this);

    //ОБЩЕ

        Garbage.loadDeviceId(this);
        // A new random session id for each process start, unlike deviceId, which loadDeviceId
        // supplies.
        Garbage.sessionId = UUID.randomUUID().toString();


            // Sends the first_start metric only for the "24htv" brand and only when deviceId
            // equals "" after loading.
            if ((Garbage.deviceId.equals("") && (app_name.equals("24htv")))) {
                Metrics.sendEvent(getApplicationContext(), "login", "first_start", 0);
            }

            //Попробовать загрузить авторизацию
            User.tryLoad(this);


        //ГРУЗИМ ШРИФТЫ
        Garbage.fontLight = Typeface.createFromAsset(getAssets(),  "OpenSans-Light.ttf");
        // Typefaces are created once and kept in static Garbage fields for reuse everywhere.
        Garbage.fontRegular = Typeface.createFromAsset(getAssets(),  "OpenSans-Regular.ttf");
        Garbage.fontSemibold = Typeface.createFromAsset(getAssets(),  "OpenSans-Semibold.ttf");
        Garbage.fontBold = Typeface.createFromAsset(getAssets(),  "OpenSans-Bold.ttf");
        Garbage.SPfontBold = Typeface.createFromAsset(getAssets(),  "SF-Pro-Text-Bold.otf");
        Garbage.SPfontMedium = Typeface.createFromAsset(getAssets(),  "SF-Pro-Text-Medium.otf");
        Garbage.SPfontRegular = Typeface.createFromAsset(getAssets(),  "SF-Pro-Text-Regular.otf");
        Garbage.DINProfontBlack = Typeface.createFromAsset(getAssets(),  "DINPro-Black.ttf");
        Garbage.DINProfontMedium = Typeface.createFromAsset(getAssets(),  "DINPro-Medium.ttf");
        Garbage.DINProfontRegular = Typeface.createFromAsset(getAssets(),  "DINPro-Regular.ttf");
       //ГРУЗИМ ЛОКАЛИЗАЦИЮ

        Garbage.months = getResources().getStringArray(R.array.months);
        // Strings are copied into statics once, so they reflect the locale active when the process
        // started.
        Garbage.months_short = getResources().getStringArray(R.array.months_short);
        Garbage.days_of_week = getResources().getStringArray(R.array.days_of_week);
        Garbage.minutes = getResources().getString(R.string.minutes);
        Garbage.hour = getResources().getString(R.string.hour);
        Garbage.hours = getResources().getString(R.string.hours);
        Garbage.today = getResources().getString(R.string.today);
        Garbage.tomorrow = getResources().getString(R.string.tomorrow);
        Garbage.yesterday = getResources().getString(R.string.yesterday);
        Log.e("GARBAGE", Garbage.today);
        // String.valueOf on an array logs its type and identity hash, not its contents.
        Log.e("GARBAGE", String.valueOf(Garbage.months));

        //Фиксим куки
        manager = new CookieManager();
        // ACCEPT_ALL stores cookies from any server. setDefault makes this manager the handler
        // that HttpURLConnection uses across the process.
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        //Выявляем GA AD ID
        new GetGAIDTask().execute();

        //Получаем настройки платформы
        Api24htv2 api = Api24htv2.getInstance(this.getApplicationContext());
        // On success, three values are copied into PlatformConfiguration statics in order. A
        // missing or mistyped key throws JSONException, and values assigned before that key keep
        // their new values.
        DisposableSingleObserver<JSONObject> platformConfigObserver = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject platformConfig) {
                try {
                    PlatformConfiguration.catchupBlackoutSafeArea = platformConfig.getInt("catchup_blackout_safe_area");
                    PlatformConfiguration.catchupBlackoutMattressUrl = platformConfig.getString("catchup_blackout_mattress_url");
                    PlatformConfiguration.playbackStatReportInterval = platformConfig.getInt("playback_stat_report_interval");
                } catch (JSONException ex) {
        ex.printStackTrace();
                }
            }

            // Errors are dropped, leaving PlatformConfiguration as it was.
            @Override
            public void onError(Throwable throwable) {

            }
        };
        // subscribeOn moves the subscription work onto RxJava's io scheduler, off the main thread.
        api.getPlatformConfiguration()
                .subscribeOn(Schedulers.io())
                .subscribe(platformConfigObserver);
    }

    //Асинхронное получение GAID

    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fallback returned on every failure path and when the user has limited ad tracking.
            String adId = "00000000-0000-0000-0000-000000000000";
            try {
                // getAdvertisingIdInfo blocks, so it has to run here in doInBackground and not on
                // the main thread.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                if (adInfo != null) {
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        return adId;
                    }

                    return adInfo.getId();
                } else {
                    return adId;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return adId;
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                return adId;
            } catch (GooglePlayServicesRepairableException  e) {
                e.printStackTrace();
                return adId;
            } catch (Exception e) {
                e.printStackTrace();
                return adId;
            }
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            // Runs on the main thread once the task finishes. Until then, readers of
            // Garbage.advertisingId see its earlier value.
            Garbage.advertisingId = advertisingId;
        }
    }


    //конец класса
}
