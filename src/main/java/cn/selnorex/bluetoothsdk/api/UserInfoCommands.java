/*
 * Reads and writes the user profile (sex, age, height, weight) stored on the device at
 * AppConfig.macAddress with a retry count of 2. The read returns the values from the BluetoothVar
 * for the reported address. Both methods report failures through notifyFail with their own code.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

/**
 * 用户信息相关
 */
public enum UserInfoCommands {
    INSTANCE;
    // 蓝牙
    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;
    // 失败重试次数
    int retryCount = 2;

    /**
     * Centralises the null check on the caller's callback for both methods.
     */
    private void notifyFail(ResultCallBack callback, int failCode) {
        if (callback != null) {
            callback.onFail(failCode);
        }
    }

    /**
     * 获取手表中的用户设置
     */
    public void getUserInfo(final ResultCallBack callback) {
        bluetooth.getUserInfo(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    // The result array holds four elements: sex, age, height and weight. Weight is
                    // divided by 10 as a float, so a stored 655 is reported as 65.5; the other
                    // three are passed through as stored.
                    callback.onSuccess(ResultCallBack.TYPE_GET_USER_INFO, new Object[]{bluetoothVar.sex, bluetoothVar.age, bluetoothVar.height, (float) bluetoothVar.weight / 10});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_GET_USER_INFO);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * 写用户信息到手表
     */
    public void setUserInfo(final ResultCallBack callback,
                            int sex, int age, int height, int weight) {
        // All four values, weight included, are forwarded unchanged; no division by 10 happens on
        // this path, unlike getUserInfo.
        bluetooth.setUserInfo(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_SET_USER_INFO, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_SET_USER_INFO);
            }
        }, sex, age, height, weight, retryCount, AppConfig.macAddress);
    }
}
