package cn.selnorex.bluetoothsdk.app;

/**
 * SDK-wide settings.
 */
public class AppConfig {

    /**
     * MAC address of the band every request goes to; set by BluetoothFacade.connect.
     */
    public static String macAddress;
}
