/*
 * Wraps the shared MBluetooth instance as a singleton for app code. init starts the service, and
 * connect records the target MAC in AppConfig.macAddress; every later command, status query and
 * heart-rate read goes to that address. Results come back through ResultCallBack codes. Connect
 * and heart rate poll once per second on a main-looper Handler rather than waiting on a device
 * event. disconnect reports success as soon as the request is issued, and the 8002 and 8004
 * listeners pass raw device payloads through unchanged.
 */
package cn.selnorex.bluetoothsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.selnorex.bluetooth.BluetoothAppContext;
import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.util.Logger;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

/**
 * 功能 : 部分蓝牙命令操作
 */
public enum BluetoothFacade {
    INSTANCE;

    private String tag = getClass().getSimpleName();

    /**
     * This is the same MBluetooth singleton that DeviceFeatures uses, so both see one connection
     * state.
     */
    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;

    /**
     * Delayed tasks run on the main looper, so the callbacks below are delivered on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Kept from connect until the first connectTask tick that sees a connection, then cleared
     * after it has been notified.
     */
    private ResultCallBack connectCallback = null;

    private ResultCallBack heartRateCallback = null;

    /**
     * Returns false and does nothing when context is null. Otherwise it sets up
     * BluetoothAppContext first, because the scanners read their system service from that context
     * and ScanManager refuses to scan without it.
     */
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }
        BluetoothAppContext.INSTANCE.init(context, Logger.tag);
        bluetooth.startService();
        return true;
    }

    /**
     * 连接设备
     *
     * @param callBack                   连接回调
     * @param mac                        mac地址
     * @param isHIDSync                  是否使用HID同步
     * @param isPlaySong                 是否显示手机的音乐控制界面
     * @param isPlay                     是否显示拍照
     * @param showPhoneLocationAndSender 是否显示电话或者短信的号码
     */

    public void connect(ResultCallBack callBack, String mac, boolean isHIDSync, boolean isPlaySong, boolean isPlay, boolean showPhoneLocationAndSender) {

        // This checks the MAC stored by the previous connect, not the new one. If that device is
        // connected, the call returns without storing or ever invoking the new callback.
        if (isConnected()) {
            return;
        }
        this.connectCallback = callBack;
        // Stored before connecting so that isConnected, connectTask and every DeviceFeatures
        // command target this device.
        AppConfig.macAddress = mac;
        bluetooth.connect(mac, isHIDSync, isPlaySong, isPlay, showPhoneLocationAndSender);
        if (connectCallback != null) {
            // Polling starts only when a callback is waiting; with a null callback no task is
            // posted.
            handler.postDelayed(connectTask, 1000);
        }

    }

    /**
     * 主动断开蓝牙
     *
     * @param callBack 断开结果
     */
    public void disconnect(ResultCallBack callBack) {
        // Success is reported right after the request is issued, without waiting for the link to
        // drop.
        bluetooth.disConnect(AppConfig.macAddress);
        if (callBack != null) {
            callBack.onSuccess(ResultCallBack.TYPE_DISCONNECT, null);
        }
    }

    /**
     * 是否连接
     *
     * @return true 已连接
     */
    public boolean isConnected() {
        return bluetooth.isConnect(AppConfig.macAddress);
    }

    /**
     * 开始读取实时心率
     *
     * @param callBack 心率数据
     */
    public void startHeartRate(ResultCallBack callBack) {
        // A null callback stops the loop. A non-null call restarts the one heartRateTask chain.
        this.heartRateCallback = callBack;
        handler.removeCallbacks(heartRateTask);
        if (callBack != null) {
            handler.post(heartRateTask);
        }
    }

    /**
     * 连接成功后发送命令
     *
     * @param bOpCode byte命令
     * @param isWrite true 写入
     */
    public void sendCustomLeaf(byte[] bOpCode, boolean isWrite) {
        // Passes the bytes unchanged to the device at the stored AppConfig.macAddress.
        bluetooth.sendCustomLeaf(bOpCode, isWrite, 2, AppConfig.macAddress);
    }

    /**
     * 监听8002的透传回调
     */
    public void listen8002(final ResultCallBack callback) {

        bluetooth.register8002CallBack(new IListenDeviceDataCallback() {
            @Override
            public void getDeviceData(byte[] result) {
                // Null payloads are dropped. The byte array becomes the single element of the
                // Object[], and the code 8002 tells the caller which stream it came from.
                if (callback != null && result != null) {
                    callback.onSuccess(8002, new Object[]{result});
                }
            }
        });
    }

    public void listen8004(final ResultCallBack callback) {

        bluetooth.register8004CallBack(new IListenDeviceDataCallback() {
            @Override
            public void getDeviceData(byte[] result) {
                if (callback != null && result != null) {
                    callback.onSuccess(8004, new Object[]{result});
                }
            }
        });
    }

    //等待连接成功
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Each tick checks the link. When connected it reports TYPE_CONNECT and stops
            // re-posting; otherwise it checks again after 1000 ms, with no limit on attempts.
            if (isConnected()) {
                if (connectCallback != null) {
                    connectCallback.onSuccess(ResultCallBack.TYPE_CONNECT, null);
                    // Cleared so that any later tick reaching this branch reports nothing again.
                    connectCallback = null;
                }
            } else {
                handler.postDelayed(connectTask, 1000);
            }
        }
    };


    private Runnable heartRateTask = new Runnable() {
        @Override
        public void run() {
            // Each tick reads the BluetoothVar held for the stored MAC and passes on
            // realTimeHeartRateValue, then realTimeHeartRateTime, in that order.
            BluetoothVar var = bluetooth.getBluetoothVarByMAC(AppConfig.macAddress);
            if (heartRateCallback != null && var != null) {
                Logger.log(tag, "开始实时心率 " + var.realTimeHeartRateValue);
                heartRateCallback.onSuccess(ResultCallBack.TYPE_REAL_TIME_HEART_RATE_DATA,
                        new Object[]{var.realTimeHeartRateValue, var.realTimeHeartRateTime});
                handler.postDelayed(heartRateTask, 1000);
            } else {
                // The loop ends when the callback has been cleared or no BluetoothVar exists for
                // the MAC. It stays stopped until startHeartRate is called again.
                Logger.log(tag, "结束实时心率");
            }
        }
    };
}
