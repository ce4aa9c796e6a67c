/*
 * Sends phone-side notifications to the band. Each public method forwards its arguments to the
 * shared Bluetooth layer together with retryCount, the address in AppConfig.macAddress at the time
 * of the call, and an answer adapter carrying the method's TYPE_ code, so the caller's
 * ResultCallBack hears that code back. Dates become int epoch seconds through seconds before
 * sending.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.model.WeatherData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能 : 消息提醒. Phone notifications to the band; each reports its TYPE_ code through onSuccess
 * or onFail. Times go to the band in epoch seconds.
 */
public enum MessageNotifier {
    INSTANCE;

    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;
    // 失败重试次数
    int retryCount = 2;

    /**
     * onSuccess reports only while the layer still has a BluetoothVar for the answering address;
     * if that lookup returns null, the success is dropped and the caller hears nothing. onFail
     * always reports the code. A null callBack is allowed on both paths.
     */
    private IBluetoothResultCallback answer(final ResultCallBack callBack, final int code) {
        return new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(code, null);
                }
            }

            @Override
            public void onFail(String address) {
                if (callBack != null) {
                    callBack.onFail(code);
                }
            }
        };
    }

    /**
     * Milliseconds are divided by 1000 and then cast, e.g. 1500000000123 ms gives 1500000000; a
     * null date sends 0. Values past Integer.MAX_VALUE seconds turn negative in the cast.
     */
    private static int seconds(Date date) {
        return date == null ? 0 : (int) (date.getTime() / 1000);
    }

    public void sendIncomeCall(ResultCallBack callBack, String number) {
        // AppConfig.macAddress is read on each call, so messages go to whichever band connect set
        // last.
        bluetooth.sendIncomeCall(answer(callBack, ResultCallBack.TYPE_INCOME_CALL), number, retryCount, AppConfig.macAddress);
    }

    public void sendOffHook(ResultCallBack callBack) {
        bluetooth.sendOffHook(answer(callBack, ResultCallBack.TYPE_OFF_HOOK), retryCount, AppConfig.macAddress);
    }

    public void sendMissCall(ResultCallBack callBack, String number, int count) {
        bluetooth.sendMissCall(answer(callBack, ResultCallBack.TYPE_MISS_CALL), number, count, retryCount, AppConfig.macAddress);
    }

    public void sendSMS(ResultCallBack callBack, String number, String content, Date date, int count) {
        bluetooth.sendSMS(answer(callBack, ResultCallBack.TYPE_SMS), number, content, seconds(date), count, retryCount, AppConfig.macAddress);
    }

    public void sendSocial(ResultCallBack callBack, String name, String content, Date date, int messageType, int count) {
        bluetooth.sendSocial(answer(callBack, ResultCallBack.TYPE_SOCIAL), name, content, seconds(date), messageType, count, retryCount, AppConfig.macAddress);
    }

    public void sendEmailCount(ResultCallBack callBack, int count) {
        bluetooth.sendEmailCount(answer(callBack, ResultCallBack.TYPE_EMAIL_COUNT), count, retryCount, AppConfig.macAddress);
    }

    public void sendCalendar(ResultCallBack callBack, String title, Date date, int type) {
        bluetooth.sendCalendar(answer(callBack, ResultCallBack.TYPE_SCHEDULE), title, seconds(date), type, retryCount, AppConfig.macAddress);
    }

    public void sendCalendarCount(ResultCallBack callBack, int count) {
        bluetooth.sendCalendarCount(answer(callBack, ResultCallBack.TYPE_SCHEDULE_COUNT), count, retryCount, AppConfig.macAddress);
    }

    public void sendMessagePushEx(ResultCallBack callBack, String title, String content, Date date, int type, int category) {
        bluetooth.sendMessagePushEx(answer(callBack, ResultCallBack.TYPE_MESSAGE_PUSH_EX), title, content, seconds(date), type, category, retryCount, AppConfig.macAddress);
    }

    /**
     * Temperatures in degrees Celsius (unit 0 of WeatherBT).
     */
    public void sendWeather(ResultCallBack callBack, List<WeatherData> weatherDatas, String cityName) {
        // Entries keep their list order; a null weatherDatas throws NullPointerException before
        // anything is sent, and an empty list is forwarded as empty.
        List<WeatherBT> weathers = new ArrayList<>();
        for (WeatherData w : weatherDatas) {
            weathers.add(new WeatherBT(0, w.current, w.min, w.max, w.type));
        }
        bluetooth.sendWeather(answer(callBack, ResultCallBack.TYPE_SEND_WEATHER), weathers, cityName, retryCount, AppConfig.macAddress);
    }
}
