/*
 * Puts a time limit on top of LegacyScanner, which picks the platform scanner. remainingSeconds
 * counts down once per second on the main looper, and the scan is stopped with isOk true when it
 * reaches zero. A positive remainingSeconds is what marks a scan as running here.
 */
package cn.selnorex.bluetoothsdk.api;

import android.os.Handler;
import android.os.Looper;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetoothsdk.util.Logger;
import cn.selnorex.bluetoothsdk.interfaces.BluetoothScanCallBack;

/**
 * 功能 : 扫描管理
 */
public enum ScanManager {
    INSTANCE;

    private String tag = getClass().getSimpleName();


    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 指定时间,自动关闭
     */
    private int remainingSeconds = 0;

    /**
     * 开始扫描
     *
     * @param scanCallback 扫描回调
     * @param filterName   指定名字过滤
     * @param scanSeconds  扫描秒数,到时自动关闭
     * @return true 开启成功, false 开启失败
     */
    public boolean startScan(BluetoothScanCallBack scanCallback, final String filterName, int scanSeconds) {

        Logger.log(tag, "开始扫描 context " + (BluetoothAppContext.INSTANCE.getContext() != null));
        if (BluetoothAppContext.INSTANCE.getContext() == null || scanCallback == null) {
            return false;
        }

        // If a countdown is already active, the scanner is not called again: the new callback and
        // filter are ignored and only the time is reset. For example, 3 seconds left with
        // scanSeconds 10 gives 10 more.
        if (remainingSeconds <= 0) {

            if (LegacyScanner.startScan(scanCallback, filterName)) {
                remainingSeconds = scanSeconds;
                if (handler != null) {
                    handler.postDelayed(countdownTask, 1000);
                }
            } else {
                return false;
            }
        } else {
            remainingSeconds = scanSeconds;
            Logger.log(tag, "已经在扫描了...,剩余:" + remainingSeconds + "秒");
        }
        return true;
    }

    /**
     * 停止扫描
     *
     * @param isOk
     */
    public boolean stopScan(boolean isOk) {
        Logger.log(tag, "结束扫描");
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        // Zeroed even if the platform stop fails, so the next startScan will try to start a scan
        // again.
        remainingSeconds = 0;
        return BluetoothAppContext.INSTANCE.getContext() != null && LegacyScanner.stopScan(isOk);
    }

    //扫描倒计时
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: with scanSeconds 10, the tenth tick stops the scan about 10 s after
            // it started. A value of 0 or less stops it on the first tick, after about 1 s.
            if (--remainingSeconds <= 0) {
                stopScan(true);
            } else {
                if (handler != null) {
                    handler.postDelayed(countdownTask, 1000);
                }
            }
        }
    };

}
