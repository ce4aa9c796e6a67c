package cn.selnorex.bluetoothsdk.util;

import android.util.Log;

/**
 * The SDK's log. Silent until cn.selnorex.bluetoothsdk.log.Logger.init() turns it on.
 */
public class Logger {

    /**
     * Tag the Bluetooth layer logs under.
     */
    public static String tag = "SelnorexSDK";

    public static boolean enabled;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
