/*
 * Issues device self-tests (flash, LCD, sensor, vibration, touch) to the device at
 * AppConfig.macAddress with a retry count of 2, turning each layer callback into a ResultCallBack
 * code. flashTest and sensorTest report success only when a BluetoothVar is stored for the
 * reported address. lcdTest, shockTest and touchTest report success whenever the caller's callback
 * is non-null, without any lookup. Every failure goes through notifyFail with the test's own code.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;

/**
 * 设备测试相关
 */
public enum TestCommands {
    INSTANCE;

    PMBluetoothCall bluetooth = MBluetooth.INSTANCE;
    // 失败重试次数
    int retryCount = 2;

    /**
     * Keeps the null check on the caller's callback in one place for all five tests.
     */
    private void notifyFail(ResultCallBack callback, int failCode) {
        if (callback != null) {
            callback.onFail(failCode);
        }
    }

    /**
     * flash测试
     */
    public void flashTest(final ResultCallBack callback) {
        // Success carries no data; it only confirms that a BluetoothVar exists for the address.
        bluetooth.testFlash(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_TEST_FLASH, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_TEST_FLASH);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * lcd测试
     * @param value  成功时原样回调
     */
    public void lcdTest(final ResultCallBack callback, final int value) {
        // The value is sent to the device and also echoed back on success.
        bluetooth.testLCD(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                if (callback != null) {
                    // The reported value is the caller's own argument, not anything read back from
                    // the device.
                    callback.onSuccess(ResultCallBack.TYPE_TEST_LCD, new Object[]{value});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_TEST_LCD);
            }
        }, value, retryCount, AppConfig.macAddress);
    }

    /**
     * 启动sensor，获取sensor中xyz轴的值
     */
    public void sensorTest(final ResultCallBack callback) {
        // The axis readings come from the stored BluetoothVar after the layer reports success.
        bluetooth.testSensor(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    // The result array holds three elements in fixed order: X, Y, then Z.
                    callback.onSuccess(ResultCallBack.TYPE_TEST_SENSOR, new Object[]{
                            bluetoothVar.sensorX,
                            bluetoothVar.sensorY,
                            bluetoothVar.sensorZ
                    });
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_TEST_SENSOR);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * 震动测试
     */
    public void shockTest(final ResultCallBack callback, boolean sign) {
        // sign is forwarded as given, and success reports no data.
        bluetooth.testShock(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                if (callback != null) {
                    callback.onSuccess(ResultCallBack.TYPE_TEST_SHOCK, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_TEST_SHOCK);
            }
        }, sign, retryCount, AppConfig.macAddress);
    }

    /**
     * touch测试
     */
    public void touchTest(final ResultCallBack callback, int value) {
        // value goes to the device only; the success result carries no data.
        bluetooth.testTouch(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                if (callback != null) {
                    callback.onSuccess(ResultCallBack.TYPE_TEST_TOUCH, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_TEST_TOUCH);
            }
        }, value, retryCount, AppConfig.macAddress);
    }

}
