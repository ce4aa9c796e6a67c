/*
 * Carries pass-through byte traffic with the device at AppConfig.macAddress. listenTransparent
 * registers a listener that forwards each non-null byte array the device pushes. sendTransparent
 * and sendTransparentCheck both send a byte array through sendCheckTransparentCommand with a retry
 * count of 2. They differ only in the code they report: TYPE_SEND_TRANSPARENT_COMMAND_FOR_CHECK
 * for sendTransparent, TYPE_SEND_TRANSPARENT_COMMAND_FOR_SET for sendTransparentCheck.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.IListenDeviceDataCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

/**
 * 透传传输数据
 */
public enum  TransparentCommands {
    INSTANCE;

    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;
    // 失败重试次数
    int retryCount = 2;

    private void notifyFail(ResultCallBack callback, int failCode) {
        if (callback != null) {
            callback.onFail(failCode);
        }
    }

    /**
     * 监听设备主动发来的透传数据
     * @param callback 接收数据的回调
     */
    public void listenTransparent(final ResultCallBack callback){
        // This listener has no failure path. Null arrays are dropped silently, and each non-null
        // array is delivered as the only result element.
        bluetooth.registerTransparentPassage(new IListenDeviceDataCallback() {
            @Override
            public void getDeviceData(byte[] data) {
                if (callback != null&&data != null) {
                    callback.onSuccess(ResultCallBack.TYPE_TRANSPARENT_PASSAGE_DATA, new Object[]{data});
                }
            }
        });
    }

    /**
     * 发送透传数据
     * @param data 要发送的数据
     */
    public void sendTransparent(final ResultCallBack callback,byte[] data){
        // The byte array is forwarded as given. Success is reported only when a BluetoothVar
        // exists for the address.
        bluetooth.sendCheckTransparentCommand(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_SEND_TRANSPARENT_COMMAND_FOR_CHECK, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_SEND_TRANSPARENT_COMMAND_FOR_CHECK);
            }
        },data,retryCount,AppConfig.macAddress);
    }

    /**
     * 发送透传数据+check操作
     * @param data 要发送的数据
     */
    public void sendTransparentCheck(final ResultCallBack callback,byte[] data){
        // Same layer call as sendTransparent; only the success and failure code differs.
        bluetooth.sendCheckTransparentCommand(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_SEND_TRANSPARENT_COMMAND_FOR_SET, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_SEND_TRANSPARENT_COMMAND_FOR_SET);
            }
        },data,retryCount,AppConfig.macAddress);
    }
}
