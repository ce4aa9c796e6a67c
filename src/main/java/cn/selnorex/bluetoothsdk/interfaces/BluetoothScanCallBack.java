package cn.selnorex.bluetoothsdk.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Results of BluetoothSDK.startScan.
 */
public interface BluetoothScanCallBack {

    /**
     * A band was seen, with its signal strength.
     */
    void onLeScan(BluetoothDevice device, int rssi);

    /**
     * The scan ended: true when its time ran out, false when stopScan ended it.
     */
    void onStopScan(boolean isOk);
}
