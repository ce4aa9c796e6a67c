/*
 * Wraps the Bluetooth layer's switch, reminder and bind requests for the device at
 * AppConfig.macAddress, and every request passes a retry count of 2. Each request gives the layer
 * an IBluetoothResultCallback. On success, that callback looks up the BluetoothVar stored for the
 * reported address. When both that entry and the caller's ResultCallBack are non-null, it reports
 * a ResultCallBack type code plus any fields read from the entry. A layer failure goes through
 * notifyFail with the same code. getReminder chains two requests: it fetches the reminder count
 * first and requests the list only when that count is positive.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.util.DataConverter;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.model.ReminderData;
import cn.selnorex.bluetoothsdk.model.SwitchType;

import java.util.LinkedList;
import java.util.List;

/**
 * switch相关的回调
 */
public enum SettingCommands {
    INSTANCE;

    /**
     * Every method reads its results back through this instance by MAC address, because the layer
     * callbacks only carry the address.
     */
    private PMBluetoothCall bluetooth = MBluetooth.INSTANCE;
    // 失败重试次数
    int retryCount = 2;

    /**
     * Lets every failure path report its code without repeating the null check on the caller's
     * callback.
     */
    private void notifyFail(ResultCallBack callback, int failCode) {
        if (callback != null) {
            callback.onFail(failCode);
        }
    }

    /**
     * 获取开关状态
     */
    public void getSwitches(final ResultCallBack callback) {
        // If no BluetoothVar exists for the address, or the callback is null, the success path
        // reports nothing, neither success nor failure.
        bluetooth.getSwitchSetting(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    // The nineteen flags are positional constructor arguments, so this order must
                    // match SwitchType's parameter order when a switch is added or moved.
                    SwitchType st = new SwitchType(bluetoothVar.antiLostSwitch, bluetoothVar.autoSyncSwitch, bluetoothVar.sleepSwitch, bluetoothVar.autoSleepSwitch, bluetoothVar.incomeCallSwitch, bluetoothVar.missCallSwitch, bluetoothVar.smsSwitch, bluetoothVar.socialSwitch, bluetoothVar.emailSwitch, bluetoothVar.calendarSwitch, bluetoothVar.sedentarySwitch, bluetoothVar.lowPowerSwitch, bluetoothVar.secondRemindSwitch, bluetoothVar.ringSwitch,
                    bluetoothVar.raiseWakeSwitch, bluetoothVar.goalAchievedSwitch, bluetoothVar.realHeartRateSwitch, bluetoothVar.superAlarmClockSwitch, bluetoothVar.heartRateMonitorSwitch);
                    // The result array holds a single element, the SwitchType snapshot.
                    callback.onSuccess(ResultCallBack.TYPE_GET_SWITCH_SETTING, new Object[]{st});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_GET_SWITCH_SETTING);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * 设置具体开关状态
     *
     * @param index    具体的开关标号
     * @param sign     打开或者关闭
     */
    public void setSwitch(final ResultCallBack callback, int index, boolean sign) {

        int successCode;
        try {
            // Maps the switch index to its own success code, so the caller can tell which switch
            // finished. The table has sixteen entries, so index 0 to 15 selects one; for example,
            // index 2 gives TYPE_SET_SWITCH_SLEEP. Index 16 or a negative index throws an
            // out-of-bounds exception, which is caught below.
            successCode = new int[]
                    {ResultCallBack.TYPE_SET_SWITCH_ANTI_LOST, ResultCallBack.TYPE_SET_SWITCH_AUTO_SYNC, ResultCallBack.TYPE_SET_SWITCH_SLEEP, ResultCallBack.TYPE_SET_SWITCH_SLEEP_STATE, ResultCallBack.TYPE_SET_SWITCH_INCOME_CALL, ResultCallBack.TYPE_SET_SWITCH_MISS_CALL,
                            ResultCallBack.TYPE_SET_SWITCH_SMS, ResultCallBack.TYPE_SET_SWITCH_SOCIAL, ResultCallBack.TYPE_SET_SWITCH_MAIL, ResultCallBack.TYPE_SET_SWITCH_CALENDAR, ResultCallBack.TYPE_SET_SWITCH_SEDENTARY, ResultCallBack.TYPE_SET_SWITCH_LOW_POWER,
                            ResultCallBack.TYPE_SET_SWITCH_SECOND_REMIND, ResultCallBack.TYPE_SET_SWITCH_RING, ResultCallBack.TYPE_SET_SWITCH_RAISE_WAKE, ResultCallBack.TYPE_SET_SWITCH_SENSOR}[index];
        } catch (Exception e) {
            // Any index outside the table falls back to this shared code, but the index is still
            // sent to the device unchanged.
            successCode = ResultCallBack.TYPE_SET_SWITCH_OTHER;
        }

        // successCode is assigned in two branches, so a final copy is needed for the anonymous
        // callback to capture it.
        final int resultCode = successCode;
        // Success and failure both report resultCode, so a failure still identifies which switch
        // was being set.
        bluetooth.setSwitchSetting(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(resultCode, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, resultCode);
            }
        }, index, sign, retryCount, AppConfig.macAddress);
    }

    /**
     * 获取提醒设置的条数
     */
    public void getReminderCount(final ResultCallBack callback) {
        // The count is read from remindCount on the stored BluetoothVar and delivered as the only
        // result element.
        bluetooth.getReminderCount(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_GET_REMINDER_COUNT, new Object[]{bluetoothVar.remindCount});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_GET_REMINDER_COUNT);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * 实现提醒列表的回调具体内容
     */
    private IBluetoothResultCallback createReminderListCallback(final ResultCallBack callback, final int responseCode) {
        // Builds one callback shared by the four list variants in getReminder, each reporting the
        // code passed in as responseCode.
        return new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    // Starts with an empty list, so the caller receives a list rather than null
                    // when the device holds no reminder entries.
                    List<ReminderData> reminderDatas = new LinkedList<ReminderData>();
                    if (bluetoothVar.reminderBTDataList != null && bluetoothVar.reminderBTDataList.size() > 0) {
                        // Replaced only when the stored list is non-empty; the conversion turns
                        // the layer's ReminderBT entries into ReminderData.
                        reminderDatas = DataConverter.convertReminderList(bluetoothVar.reminderBTDataList);
                    }
                    callback.onSuccess(responseCode, new Object[]{reminderDatas});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, responseCode);
            }
        };
    }

    /**
     * 获取多条提醒列表信息
     *
     * @param callback 回调
     * @param type     0~3，选择获取的提醒列表类型
     */
    public void getReminder(final ResultCallBack callback, final int type) {
        // Runs in two steps: this count request must finish before any list request is sent, and
        // the list request happens inside its success callback.
        getReminderCount(new ResultCallBack() {
            @Override
            public void onSuccess(int responseCode, Object[] os) {
                // Continues only when the count result is present and positive. A count of zero or
                // a missing result ends the chain with onSuccess and null data, not with a
                // failure.
                if (os != null && os.length > 0 && ((Integer) os[0]).intValue() > 0) {
                    int count = (Integer) os[0];
                    // type selects the list variant. A type outside 0 to 3 matches no case, so no
                    // request is sent and the caller's callback is not invoked.
                    switch (type) {
                        case 0:
                            // Each variant receives the count from the first step and reports
                            // TYPE_GET_REMINDER, whichever variant ran.
                            bluetooth.getReminder(createReminderListCallback(callback, ResultCallBack.TYPE_GET_REMINDER), count, retryCount, AppConfig.macAddress);
                            break;
                        case 1:
                            bluetooth.getReminderExDate(createReminderListCallback(callback, ResultCallBack.TYPE_GET_REMINDER), count, retryCount, AppConfig.macAddress);
                            break;
                        case 2:
                            bluetooth.getReminderExShock(createReminderListCallback(callback, ResultCallBack.TYPE_GET_REMINDER), count, retryCount, AppConfig.macAddress);
                            break;
                        case 3:
                            bluetooth.getReminderExDateShock(createReminderListCallback(callback, ResultCallBack.TYPE_GET_REMINDER), count, retryCount, AppConfig.macAddress);
                            break;
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(ResultCallBack.TYPE_GET_REMINDER, null);
                    }
                }
            }

            @Override
            public void onFail(int failCode) {
                // A failed count request is reported as TYPE_GET_REMINDER, so the caller sees one
                // code for either step.
                notifyFail(callback, ResultCallBack.TYPE_GET_REMINDER);
            }
        });
    }

    /**
     * 设置某条提醒详细内容
     *
     * @param type     0~3，选择设置的提醒列表类型
     */
    public void setReminder(final ResultCallBack callback, final int type, int protocol, ReminderData oldReminder, ReminderData reminder) {
        final int responseCode;
        // Maps the operation type to its result code: 0 new, 1 change, 2 delete one, 3 delete all.
        // Any other value yields -1.
        switch (type) {
            case 0:
                responseCode = ResultCallBack.TYPE_NEW_REMINDER;
                break;
            case 1:
                responseCode = ResultCallBack.TYPE_CHANGE_REMINDER;
                break;
            case 2:
                responseCode = ResultCallBack.TYPE_DELETE_A_REMINDER;
                break;
            case 3:
                responseCode = ResultCallBack.TYPE_DELETE_ALL_REMINDER;
                break;
            default:
                responseCode = -1;
                break;
        }
        // Both reminders are converted before the type is checked, so this conversion also runs
        // when the type is rejected.
        ReminderBT oldReminderBT = DataConverter.toReminderBT(oldReminder);
        ReminderBT reminderBT = DataConverter.toReminderBT(reminder);
        // An unknown type sends nothing and reports onFail with -1.
        if (responseCode == -1) {
            notifyFail(callback, responseCode);
            return;
        }

        // The raw type is forwarded together with both converted reminders and the protocol value.
        bluetooth.setReminder(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(responseCode, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, responseCode);
            }
        }, type, oldReminderBT, reminderBT, protocol, retryCount, AppConfig.macAddress);
    }

    /**
     * 绑定开始
     */
    public void bindStart(final ResultCallBack callback) {
        // Reports TYPE_BIND_START with no data once a BluetoothVar exists for the address.
        bluetooth.bindStart(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_BIND_START, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_BIND_START);
            }
        }, retryCount, AppConfig.macAddress);
    }

    /**
     * 绑定结束
     */
    public void bindEnd(final ResultCallBack callback) {
        // Mirrors bindStart but reports TYPE_BIND_END.
        bluetooth.bindEnd(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {
                BluetoothVar bluetoothVar = bluetooth.getBluetoothVarByMAC(address);
                if (callback != null && bluetoothVar != null) {
                    callback.onSuccess(ResultCallBack.TYPE_BIND_END, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callback, ResultCallBack.TYPE_BIND_END);
            }
        }, retryCount, AppConfig.macAddress);
    }
}
