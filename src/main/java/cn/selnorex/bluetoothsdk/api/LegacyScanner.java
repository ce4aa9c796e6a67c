/*
 * Runs a BLE device scan using static state for the whole process: one callback, one name filter
 * and a scanning flag. A second start replaces the callback and filter of the running scan instead
 * of starting another. On API 21 and above both entry points hand off to LollipopScanner; below
 * that they use BluetoothAdapter.startLeScan and stopLeScan. Devices without a name or address are
 * dropped, and a non-empty filter keeps only names that contain it, ignoring case.
 */
package cn.selnorex.bluetoothsdk.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetoothsdk.util.Logger;
import cn.selnorex.bluetoothsdk.interfaces.BluetoothScanCallBack;

class LegacyScanner {

    private static final String tag = "b";
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothScanCallBack scanCallback;
    private static String filterName;
    private static boolean scanning;

    //判断蓝牙是否打开
    private static boolean isBluetoothEnabled() {

        // The manager is fetched once from BluetoothAppContext's context, but the adapter is
        // re-read on every check. toggleScan relies on this having set bluetoothAdapter, and both
        // callers run the check first.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) BluetoothAppContext.INSTANCE.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }


    static boolean startScan(BluetoothScanCallBack callBack, final String filterName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopScanner.startScan(callBack, filterName);
        }

        //SDK 小于21的版本
        if (!isBluetoothEnabled()) {
            return false;
        }
        scanCallback = callBack;
        LegacyScanner.filterName = filterName;
        // If a scan is already running, the new callback and filter apply from the next result
        // without a restart.
        if (!scanning) {
            toggleScan(true);
        }
        return true;
    }


    static boolean stopScan(boolean isOk) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopScanner.stopScan(isOk);
        }

        if (!isBluetoothEnabled()) {
            return false;
        }
        // The callback gets onStopScan even when no scan is running. When Bluetooth is off it is
        // not told at all, and false is returned.
        if (scanCallback != null) {
            scanCallback.onStopScan(isOk);
        }
        if (scanning) {
            toggleScan(false);
        }
        return true;
    }

    //开启 关闭扫描
    private static void toggleScan(boolean enable) {

        if (enable) {
            Logger.log(tag, "打开扫描");
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            Logger.log(tag, "关闭扫描");
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        scanning = enable;
    }

    private static BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {


            Logger.log(tag, "扫描:" + bluetoothDevice.getName() + " " + bluetoothDevice.getAddress());
            //判断,如果没有名字,没有mac地址 ,丢掉
            if (TextUtils.isEmpty(bluetoothDevice.getName()) || TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                return;
            }

            //指定名字过滤
            if (!TextUtils.isEmpty(filterName)) {
                // Example: the filter "Band" matches a device named "my-BAND 3".
                if (!bluetoothDevice.getName().toLowerCase().contains(filterName.toLowerCase())) {
                    return;
                }
            }

            if (scanCallback != null) {
                scanCallback.onLeScan(bluetoothDevice, rssi);
            }
        }
    };
}
