package cn.selnorex.bluetoothsdk.log;

/**
 * Switches the SDK's log on (BluetoothSDK.initSDK).
 */
public class Logger {

    public static void init() {
        cn.selnorex.bluetoothsdk.util.Logger.enabled = true;
    }
}
