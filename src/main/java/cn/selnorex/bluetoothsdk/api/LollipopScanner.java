/*
 * Keeps the same scan rules as LegacyScanner, but uses BluetoothLeScanner for API 21 and above. It
 * holds a static callback, filter and scanning flag, reuses a scan that is already running, and
 * filters results by name and address in the same way. It also handles failures reported by the
 * scanner, clearing the flag and ending with onStopScan(false). It clears the flag as well when a
 * stop finds Bluetooth off.
 */
package cn.selnorex.bluetoothsdk.api;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetoothsdk.util.Logger;
import cn.selnorex.bluetoothsdk.interfaces.BluetoothScanCallBack;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopScanner {

    private static final String tag = "c";
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothLeScanner leScanner;
    private static String filterName;
    private static boolean scanning;
    private static BluetoothScanCallBack scanCallback;

    private static boolean isBluetoothEnabled() {

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) BluetoothAppContext.INSTANCE.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Without an adapter there is no scanner to fetch, so this returns before leScanner is
        // touched.
        if (bluetoothAdapter == null) {
            return false;
        }
        // Re-fetched on every check. A disabled adapter's scanner may be null, so toggleScan is
        // reached only after isEnabled has returned true.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        return bluetoothAdapter.isEnabled();
    }

    static boolean startScan(BluetoothScanCallBack callBack, final String filterName) {

        if (!isBluetoothEnabled()) {
            return false;
        }
        scanCallback = callBack;
        LollipopScanner.filterName = filterName;
        // A scan that is already running keeps going; only the callback and filter are swapped.
        if (!scanning) {
            toggleScan(true);
        }
        return true;
    }


    static boolean stopScan(boolean isOk) {

        if (!isBluetoothEnabled()) {
            // Turning Bluetooth off ends a running scan, so the next start begins a new one.
            scanning = false;
            return false;
        }

        // As in LegacyScanner, onStopScan is delivered before the scan is stopped, and even when
        // none was running.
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
            Logger.log(tag, "打开扫描新接口");
            // stopScan must receive this same ScanCallback instance, which is why it is held in a
            // single static field.
            leScanner.startScan(leScanCallback);

        } else {
            Logger.log(tag, "关闭扫描新接口");
            leScanner.stopScan(leScanCallback);
        }
        scanning = enable;
    }

    private static ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            BluetoothDevice bluetoothDevice = result.getDevice();


            Logger.log(tag, "扫描:" + bluetoothDevice.getName() + " " + bluetoothDevice.getAddress() + " 信号:" + result.getRssi());
            //判断,如果没有名字,没有mac地址 ,丢掉
            if (TextUtils.isEmpty(bluetoothDevice.getName()) || TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                return;
            }

            //指定名字过滤
            if (!TextUtils.isEmpty(filterName)) {
                // getName() is non-empty here because of the check above. Matching is a
                // case-insensitive substring test, and an empty filter accepts every device.
                if (!bluetoothDevice.getName().toLowerCase().contains(filterName.toLowerCase())) {
                    return;
                }
            }

            if (scanCallback != null) {
                // The RSSI comes from the ScanResult, not from a separate parameter as in the
                // legacy callback.
                scanCallback.onLeScan(bluetoothDevice, result.getRssi());
            }
        }

        // Batch results are not passed on to scanCallback. A failed start ends the scan as not ok.
        @Override
        public void onBatchScanResults(List<ScanResult> list) {
            super.onBatchScanResults(list);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // The platform has ended the scan, so the flag is cleared to let the next startScan
            // begin a new one.
            scanning = false;
            if (scanCallback != null) {
                scanCallback.onStopScan(false);
            }
        }
    };

}
