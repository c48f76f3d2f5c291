/*
 * Reads the hardware address of the wlan0 interface on a background task and keeps it as a
 * lowercase hex string in a process-wide singleton. mac starts at CONSTANT_MAC_DEF, and
 * getMacAddress returns that value until a task delivers a result through onPostExecute on the
 * main thread.
 */
package ru.welsavia.channelone.tv1player.util;

import android.os.AsyncTask;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacAddressHelper {

    private static final String CONSTANT_MAC_DEF = "020000000000";
    private static volatile MacAddressHelper instance;
    private String mac = CONSTANT_MAC_DEF;

    public static MacAddressHelper getInstance() {
        MacAddressHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (MacAddressHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MacAddressHelper();
                }
            }
        }
        return localInstance;
    }

    public String getMacAddress() {
        return mac;
    }

    public void setupMacAddressString() {
        // The lookup runs only when mac is null; any other value, including the initial default,
        // is kept.
        if (mac == null) {
            new GetMacTask().execute();
        }
    }

    private class GetMacTask extends AsyncTask<String, Integer, String> {
        GetMacTask() {
        }

        protected String doInBackground(String... args) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface networkInterface : interfaces) {
                    // Only the interface named wlan0 (compared case-insensitively) is read, and
                    // the first match returns. If no such interface exists, the loop ends and the
                    // default is returned.
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        // An interface with no readable hardware address yields an empty string,
                        // not the default.
                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Masking with 0xFF maps the signed byte into 0–255. For example, byte
                            // -1 gives 255, which is "ff", whereas toHexString(-1) alone would
                            // give "ffffffff".
                            String tmp = String.valueOf(Integer.toHexString(b & 0xFF));
                            // Pads single digits so every byte takes two characters: 10 becomes
                            // "a" and is stored as "0a". Six bytes therefore give 12 characters
                            // with no separators.
                            if (tmp.length() <= 1) {
                                tmp = "0" + tmp;
                            }
                            res1.append(tmp);
                        }

                        return res1.toString();
                    }
                }

            } catch (Exception e) {
                // Any failure while listing interfaces is logged as a warning, and the method
                // falls through to the default.
                Loggi.w("GET_MAC_ERROR", e);
            }

            return CONSTANT_MAC_DEF;
        }


        @Override
        protected void onPostExecute(final String macString) {
            mac = macString;
        }
    }
}
