/*
 * Records analytics events through static state: a running action counter, a per-session counter,
 * and the current and previous screen names. Each send method bumps the counter and builds an
 * '&'-prefixed query fragment. When the API reports a non-empty metrics host, the method hands the
 * fragment to Api24htv2.sendMetrics on the IO scheduler, with an observer that only logs.
 * calculateSignature reads values back out of such a fragment and hashes them, together with a
 * resource salt and app, device, user and session values, into a lowercase MD5 hex string.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.R;

public abstract class Metrics {
    public static String currentScreen = "";
    public static String previousScreen = "";
    /**
     * Incremented by every send call, even when no metrics host is set and nothing is sent;
     * calculateSignature reads its value at the moment it runs, not from the fragment.
     */
    public static int globalIndex;
    /**
     * Advanced only by sendEvent with the event name "init"; like globalIndex it starts at zero
     * and is read directly into both signature layouts.
     */
    public static int sessionIndex;

    public static void sendEvent(Context context, String title, String eventName, int value)
    {
        // An "init" event records title as the new screen before the fragment is built, so
        // previousScreen then holds the screen that was current before this call.
        if (eventName.equals("init"))
        {
            setCurrentScreen(title);
            sessionIndex = sessionIndex + 1;
        }
        globalIndex = globalIndex + 1;
        Api24htv2 api = Api24htv2.getInstance(context);
        if (!api.metricsHost.equals(""))
        {
            String additionalParams = Metrics.createAdditionalParamsEvent(User.getUserProfileId(), previousScreen, title, eventName, value);
            DisposableSingleObserver<String> singleObserver = new DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.e("METRICS","success: s");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("METRICS","error");
                }

            };

            // subscribeOn moves the request onto an IO thread, so this method returns without
            // waiting; the observer only logs the outcome.
            api.sendMetrics("event",additionalParams).subscribeOn(Schedulers.io())
                    .subscribe(singleObserver);
        }
    }

    public static void sendEvent(Context context, String eventName, int value)
    {
        globalIndex = globalIndex + 1;
        Api24htv2 api = Api24htv2.getInstance(context);
        if (!api.metricsHost.equals(""))
        {
            String additionalParams = Metrics.createAdditionalParamsEvent(User.getUserProfileId(), previousScreen, currentScreen, eventName, value);
            DisposableSingleObserver<String> singleObserver = new DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.e("METRICS","success: s");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("METRICS","error");
                }

            };

            api.sendMetrics("event",additionalParams).subscribeOn(Schedulers.io())
                    .subscribe(singleObserver);
        }
    }

    public static void sendPlaybackEvent(Context context, int cn, int vid, int ep, int group, int ps, int state)
    {
        globalIndex = globalIndex + 1;
        Api24htv2 api = Api24htv2.getInstance(context);
        if (!api.metricsHost.equals(""))
        {
            Log.e("METRICS","PLAYBACK ps=" + String.valueOf(ps));
            // Arguments are reordered to match createAdditionalParamsPlayback (cn, ep, group, ps,
            // state, vid); passing them in this method's own order would swap values.
            String additionalParams = Metrics.createAdditionalParamsPlayback(cn, ep, group, ps, state, vid);
            DisposableSingleObserver<String> singleObserver = new DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onError(Throwable e) {
                }

            };

            api.sendMetrics("playback",additionalParams).subscribeOn(Schedulers.io())
                    .subscribe(singleObserver);
        }
    }

    /**
     * Produces a fragment in the fixed order p, pf, pp, t, ss, v, with each value appended as-is.
     * For example, page "home", profile "5", an empty previous page, event "init" and value 1 give
     * "&p=home&pf=5&pp=&t=init&ss=...&v=1". Values must not contain '&', because
     * getAdditionalParam splits on it.
     */
    public static String createAdditionalParamsEvent(String pf, String pp, String p, String t, int v) {
        return "&p=" + p +
                "&pf=" + pf +
                "&pp=" + pp +
                "&t=" + t +
                "&ss=" + User.formSubscriptions() +
                "&v=" + String.valueOf(v);
    }

    /**
     * Fragment keys are cn, ep, ps, g, st and vid, in that order; group is sent under the short
     * key g and state under st.
     */
    public static String createAdditionalParamsPlayback(int cn, int ep, int group, int ps, int state, int vid)
    {
        Log.e("METRICS","PLAYBACK create ps=" + String.valueOf(ps));
        return "&cn=" + String.valueOf(cn) +
                "&ep=" + String.valueOf(ep) +
                "&ps=" + String.valueOf(ps) +
                "&g=" + String.valueOf(group) +
                "&st=" + String.valueOf(state) +
                "&vid=" + String.valueOf(vid);
    }

    /**
     * Hashes a fixed-order concatenation of the resource salt, build and version numbers,
     * counters, and device, profile, provider, session and user values, plus parameters pulled
     * back out of the fragment; any change to order or content changes the signature. The event
     * layout adds "{}" after the salt, while the playback layout omits it and puts vid after the
     * closing literal. Returns an empty string for other event kinds, or if the package lookup
     * throws.
     */
    public static String calculateSignature(Context context, String event, String additionalParams) {
        String sign = "";
        String tmp;
        try {
            if (event.equals("event")) {
                tmp = context.getResources().getString(R.string.metrics_salt) +    // соль из ресурсов
                        "{}" +      // флаги
                        String.valueOf(Garbage.appStartBuildNumber) + // номер сборки
                        String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) + // номер версии
                        String.valueOf(globalIndex) +   // номер действия
                        Garbage.deviceId +              // id устройства
                        Metrics.getAdditionalParam("t", additionalParams) +    // имя действия
                        Metrics.getAdditionalParam("p", additionalParams) +    // имя страницы текущей
                        Metrics.getAdditionalParam("pp", additionalParams) +   // имя страницы предыдущей
                        Metrics.getAdditionalParam("pf", additionalParams) +   // id профиля пользователя
                        User.getUserProfileTypeId() +   // тип профиля пользователя
                        String.valueOf(Garbage.providerId) +   // id провайдера
                        Garbage.sessionId +             // id сессии
                        String.valueOf(sessionIndex) +  // номер сессии
                        Metrics.getAdditionalParam("ss", additionalParams) +// подписки
                        String.valueOf(User.id) +       // id пользователя
                        User.getState() +               // состояние пользователя
                        Metrics.getAdditionalParam("v", additionalParams) + // значение действия
                        "android-mobile9";

                sign = Metrics.md5(tmp);
            } else if (event.equals("playback")) {
                Log.e("METRICS","PLAYBACK create ps=" + Metrics.getAdditionalParam("ps", additionalParams));
                tmp = context.getResources().getString(R.string.metrics_salt) +    // соль из ресурсов
                        String.valueOf(Garbage.appStartBuildNumber) + // номер сборки
                        String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) + // номер версии
                        String.valueOf(globalIndex) +   // номер действия
                        Metrics.getAdditionalParam("cn", additionalParams) +    // id канала
                        Garbage.deviceId +              // id устройства
                        Metrics.getAdditionalParam("ep", additionalParams) +   // id программы
                        Metrics.getAdditionalParam("ps", additionalParams) +   // позиция в ролике
                        User.getUserProfileTypeId() +   // тип профиля пользователя
                        Metrics.getAdditionalParam("g", additionalParams) +   // группа
                        String.valueOf(Garbage.providerId) +   // id провайдера
                        Garbage.sessionId +             // id сессии
                        String.valueOf(sessionIndex) +  // номер сессии
                        Metrics.getAdditionalParam("st", additionalParams) +// статус
                        String.valueOf(User.id) +       // id пользователя
                        User.getState() +               // состояние пользователя
                        "android-mobile9" +
                        Metrics.getAdditionalParam("vid", additionalParams);   // id видео

                Log.e("METRICS","PLAYBACK tmp = " + tmp);
                sign = Metrics.md5(tmp);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sign;
    }

    private static String getAdditionalParam(String paramName, String additionalParams)
    {
        // Returns the text after the first "&name=" up to the next '&'. In
        // "&p=home&pf=5&pp=&t=init", p gives "home", and pp, whose remainder starts with '&',
        // gives an empty string. A final parameter such as v is returned whole. "&p=" cannot match
        // inside "&pp=".
        String result = additionalParams.split("&"+paramName+"=")[1];
        if (result.charAt(0) != '&')
        {
            if (result.contains("&")) result = result.split("&")[0];
        } else result = "";
        return result;
    }

    public static void setCurrentScreen(String screenName)
    {
        previousScreen = currentScreen;
        currentScreen = screenName;
    }

    /**
     * Returns the 16-byte MD5 digest of the string's default-charset bytes as 32 lowercase hex
     * characters, or an empty string if MD5 is unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Each byte yields two digits, high nibble first; the masks avoid sign extension,
                // so byte 0xA3, which is negative as a Java byte, gives 'a' then '3'.
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
