/*
 * Process-wide singleton holding a device-type code string. setupDeviceTypeString fills it with
 * the ANDROID code "3" on the first call. getDeviceType returns null until that call has been
 * made.
 */
package ru.welsavia.channelone.tv1player.util;

public class DeviceTypeHelper {

    private static volatile DeviceTypeHelper instance;
    private String type = null;

    /**
     * Double-checked locking on a volatile field, so racing threads still create a single
     * instance.
     */
    public static DeviceTypeHelper getInstance() {
        DeviceTypeHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (DeviceTypeHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DeviceTypeHelper();
                }
            }
        }
        return localInstance;
    }

    public String getDeviceType() {
        return type;
    }

    public void setupDeviceTypeString() {
        if (type == null) {

            type = DEVICE_TYPE.ANDROID.toString();
        }
    }

    /**
     * toString returns the numeric code string rather than the constant name, so
     * ANDROID.toString() gives "3".
     */
    private enum DEVICE_TYPE {
        UNDEFINED("0"),
        IOS("2"),
        ANDROID("3"),
        OTHER("7");

        private final String text;

        DEVICE_TYPE(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
