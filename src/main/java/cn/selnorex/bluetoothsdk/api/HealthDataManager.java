/*
 * Wraps a shared Bluetooth call layer in callback-style operations that read and write health
 * settings and records on the device at AppConfig.macAddress. Each operation sends one request
 * through bluetoothCall, passing deviceType, that address and an anonymous
 * IBluetoothResultCallback. On success it looks up the BluetoothVar for the reported address and
 * hands selected fields to the caller's ResultCallBack as an Object array tagged with a
 * ResultCallBack opcode. On failure it reports that same opcode through notifyFail. Sport, sleep
 * and heart-rate record fetches first request a record count, issue the fetch only when that count
 * is positive, and convert the stored records with DataConverter.
 */
package cn.selnorex.bluetoothsdk.api;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.interfaces.IBluetoothResultCallback;
import cn.selnorex.bluetooth.interfaces.PMBluetoothCall;
import cn.selnorex.bluetoothsdk.app.AppConfig;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.util.DataConverter;

import java.util.LinkedList;
import java.util.List;

/**
 * A single-constant enum, so every caller shares one instance and therefore one bluetoothCall and
 * one deviceType value.
 */
public enum HealthDataManager {

    INSTANCE;

    /**
     * All requests go to MBluetooth.INSTANCE, and every success handler reads the device's answer
     * back from it through getBluetoothVarByMAC rather than from the device callback itself.
     */
    private PMBluetoothCall bluetoothCall = MBluetooth.INSTANCE;
    /**
     * Sent with every request in this class; it is package-private and not final, so code in the
     * same package can change the value used by all later calls.
     */
    int deviceType = 2;

    /**
     * Null-safe failure relay: it passes on the opcode of the operation that failed, not any error
     * detail, because the device callbacks supply only an address.
     */
    private void notifyFail(final ResultCallBack callBack, int opcode) {
        if (callBack != null) {
            callBack.onFail(opcode);
        }
    }

    /**
     * Reads the five goal values; the result arrives only through callBack.
     */
    public void getGoals(final ResultCallBack callBack) {
        bluetoothCall.getGoal(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                // The answer lives in the BluetoothVar kept for the reported address; if none is
                // found, neither onSuccess nor onFail reaches the caller.
                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    // Fixed element order that callers index by: 0 step, 1 calorie, 2 distance, 3
                    // sleep, 4 sport time goal.
                    Object[] result = {bluetoothVar.stepGoalsValue, bluetoothVar.calorieGoalsValue, bluetoothVar.distanceGoalsValue, bluetoothVar.sleepGoalsValue, bluetoothVar.sportTimeGoalsValue};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_GOAL_SETTING, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_GOAL_SETTING);
            }
        }, deviceType, AppConfig.macAddress);
    }

    /**
     * type selects both the goal sent and the opcode reported (0 step, 1 calories, 2 distance, 3
     * sleep, 4 sport time); value is sent as given except for steps.
     */
    public void setGoal(final ResultCallBack callBack, final int type, int value) {
        int resultCode;
        switch (type) {
            case 0:
                resultCode = ResultCallBack.TYPE_SET_STEP_GOAL;
                // Step goals are scaled down before sending, and integer division drops the
                // remainder: 10000 becomes 100, and 250 becomes 2.
                value = value / 100;
                break;
            case 1:
                resultCode = ResultCallBack.TYPE_SET_CALORIES_GOAL;
                break;
            case 2:
                resultCode = ResultCallBack.TYPE_SET_DISTANCE_GOAL;
                break;
            case 3:
                resultCode = ResultCallBack.TYPE_SET_SLEEP_GOAL;
                break;
            case 4:
                resultCode = ResultCallBack.TYPE_SET_SPORT_TIME_GOAL;
                break;
            // Any other type is still sent to the device unchanged; both success and failure are
            // then reported to the caller with opcode -1.
            default:
                resultCode = -1;
                break;
        }

        final int finalResultCode = resultCode;
        bluetoothCall.setGoal(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    // A set operation reports success with a null payload, so callers must not
                    // index into the result array.
                    callBack.onSuccess(finalResultCode, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, finalResultCode);
            }
        }, type, value, deviceType, AppConfig.macAddress);
    }

    public void getSportSleepMode(final ResultCallBack callBack) {
        // Returns a one-element array holding the stored sportSleepMode value.
        bluetoothCall.getSportSleepMode(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_GET_SPORT_SLEEP_MODE, new Object[]{bluetoothVar.sportSleepMode});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_SPORT_SLEEP_MODE);
            }
        }, deviceType, AppConfig.macAddress);
    }

    /**
     * Supplies the counts that getSportData and getSleepData use to decide whether to fetch
     * records.
     */
    public void getAllDataTypeCount(final ResultCallBack callBack) {
        bluetoothCall.getAllDataTypeCount(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    // Order matters to callers: 0 sport, 1 sleep, 2 heart rate, 3 mood, 4 blood
                    // pressure count. getSportData reads index 0 and getSleepData reads index 1.
                    Object[] result = {bluetoothVar.sportCount, bluetoothVar.sleepCount, bluetoothVar.heartRateCount, bluetoothVar.moodCount, bluetoothVar.bloodPressureCount};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_ALL_SPORT_TYPE_COUNT, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_ALL_SPORT_TYPE_COUNT);
            }
        }, deviceType, AppConfig.macAddress);
    }

    public void deleteSportData(final ResultCallBack callBack) {
        // Success carries no payload, and the caller hears nothing if no BluetoothVar exists for
        // the reported address.
        bluetoothCall.deleteSportData(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_DELETE_SPORT_DATA, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_DELETE_SPORT_DATA);
            }
        }, deviceType, AppConfig.macAddress);
    }

    /**
     * Runs two requests in sequence: a count request through getAllDataTypeCount, then the sport
     * record fetch sized by that count.
     */
    public void getSportData(final ResultCallBack callBack) {
        getAllDataTypeCount(new ResultCallBack() {
            @Override
            public void onSuccess(int opcode, Object[] result) {

                // Only a positive sport count at index 0 triggers a fetch. For example, a count of
                // 0 skips the device request and reports success with a null payload instead.
                if (result != null && result.length > 0 && (int) result[0] > 0) {
                    bluetoothCall.getSportData(new IBluetoothResultCallback() {
                        @Override
                        public void onSuccess(String address) {

                            BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                            if (callBack != null && bluetoothVar != null) {
                                // Starts from an empty list, so when a fetch succeeds but stores
                                // no records, the caller still gets a one-element array holding an
                                // empty list. The count-zero path instead delivers a null payload.
                                List dataList = new LinkedList<>();
                                if (bluetoothVar.sportBTDataList != null && bluetoothVar.sportBTDataList.size() > 0) {
                                    // The raw device records are converted in a single pass;
                                    // whatever DataConverter returns replaces the empty default.
                                    dataList = DataConverter.convertSportData(bluetoothVar.sportBTDataList);
                                }
                                callBack.onSuccess(ResultCallBack.TYPE_GET_SPORT_DATA,
                                        new Object[]{dataList});
                            }
                        }

                        @Override
                        public void onFail(String address) {
                            notifyFail(callBack, ResultCallBack.TYPE_GET_SPORT_DATA);
                        }
                    }, (int) result[0], deviceType, AppConfig.macAddress);
                } else {
                    // The zero-count result is delivered as a success, not a failure, using the
                    // sport-data opcode.
                    if (callBack != null) {
                        callBack.onSuccess(ResultCallBack.TYPE_GET_SPORT_DATA, null);
                    }
                }

            }

            @Override
            public void onFail(int errorCode) {
                // The count request's errorCode is dropped; the caller sees the failure under the
                // sport-data opcode, as if the fetch itself had failed.
                notifyFail(callBack, ResultCallBack.TYPE_GET_SPORT_DATA);
            }
        });
    }

    //删除睡眠数据
    public void deleteSleepData(final ResultCallBack callBack) {
        // Same single-request pattern as deleteSportData, reporting the sleep-delete opcode with
        // no payload.
        bluetoothCall.deleteSleepData(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_DELETE_SLEEP_DATA, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_DELETE_SLEEP_DATA);
            }
        }, deviceType, AppConfig.macAddress);
    }

    /**
     * Two-step like getSportData, but it reads the sleep count from index 1 of the
     * getAllDataTypeCount result.
     */
    public void getSleepData(final ResultCallBack callBack) {
        getAllDataTypeCount(new ResultCallBack() {
            @Override
            public void onSuccess(int opcode, Object[] result) {
                // The length check guards index 1. A count of 3, for example, is passed as the
                // number of records to fetch; 0 skips the fetch.
                if (result != null && result.length > 1 && (int) result[1] > 0) {

                    bluetoothCall.getSleepData(new IBluetoothResultCallback() {
                        @Override
                        public void onSuccess(String address) {

                            BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                            if (callBack != null && bluetoothVar != null) {
                                // An empty stored list still yields a one-element array holding an
                                // empty list; only the zero-count branch gives a null payload.
                                List dataList = new LinkedList<>();
                                if (bluetoothVar.sleepBTDataList != null && bluetoothVar.sleepBTDataList.size() > 0) {
                                    dataList = DataConverter.convertSleepData(bluetoothVar.sleepBTDataList);
                                }
                                callBack.onSuccess(ResultCallBack.TYPE_GET_SLEEP_DATA,
                                        new Object[]{dataList});
                            }
                        }

                        @Override
                        public void onFail(String address) {
                            notifyFail(callBack, ResultCallBack.TYPE_GET_SLEEP_DATA);
                        }
                    }, (int) result[1], deviceType, AppConfig.macAddress);

                } else {
                    // A zero sleep count is reported as success with a null payload.
                    if (callBack != null) {
                        callBack.onSuccess(ResultCallBack.TYPE_GET_SLEEP_DATA, null);
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                // A failed count request is reported under the sleep-data opcode, and its error
                // code is discarded.
                notifyFail(callBack, ResultCallBack.TYPE_GET_SLEEP_DATA);
            }
        });
    }

    //自动睡眠
    public void getAutoSleep(final ResultCallBack callBack) {
        // Result order: bed hour, bed minute, awake hour, awake minute, then the reminder cycle
        // value.
        bluetoothCall.getAutoSleep(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_GET_AUTO_SLEEP, new Object[]{bluetoothVar.bedTimeHour, bluetoothVar.bedTimeMin, bluetoothVar.awakeTimeHour, bluetoothVar.awakeTimeMin, bluetoothVar.remindSleepCycle});
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_AUTO_SLEEP);
            }
        }, deviceType, AppConfig.macAddress);
    }

    //设置自动睡眠
    public void setAutoSleep(final ResultCallBack callBack, int bedHour, int bedMin, int awakeHour, int awakeMin, int cycle) {
        // All five values go to the call layer exactly as received; no range check happens here.
        bluetoothCall.setAutoSleep(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_AUTO_SLEEP, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_AUTO_SLEEP);
            }
        }, bedHour, bedMin, awakeHour, awakeMin, cycle, deviceType, AppConfig.macAddress);
    }

    //获取心率条数
    public void getHeartRateCount(final ResultCallBack callBack) {
        // Uses its own count request rather than getAllDataTypeCount and returns a one-element
        // array holding heartRateCount.
        bluetoothCall.getHeartRateCount(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    Object[] result = {bluetoothVar.heartRateCount};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_TOTAL_HEART_RATE_COUNT, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_TOTAL_HEART_RATE_COUNT);
            }
        }, deviceType, AppConfig.macAddress);
    }

    public void deleteHeartRateData(final ResultCallBack callBack) {
        // Success carries a null payload under the heart-rate delete opcode.
        bluetoothCall.deleteHeartRateData(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_DELETE_HEART_RATE_DATA, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_DELETE_HEART_RATE_DATA);
            }
        }, deviceType, AppConfig.macAddress);
    }

    /**
     * Chains getHeartRateCount and the heart-rate fetch; a failure in either step reaches the
     * caller as the heart-rate data opcode.
     */
    public void getHeartRateData(final ResultCallBack callBack) {
        getHeartRateCount(new ResultCallBack() {
            @Override
            public void onSuccess(int opcode, Object[] result) {
                // The fetch runs only for a positive count at index 0, and that count is passed as
                // the number of records to request.
                if (result != null && result.length > 0 && (int) result[0] > 0) {
                    bluetoothCall.getHeartRateData(new IBluetoothResultCallback() {
                        @Override
                        public void onSuccess(String address) {

                            BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                            if (callBack != null && bluetoothVar != null) {
                                // The empty-list default means a successful fetch always delivers
                                // a list, even when no records were stored.
                                List dataList = new LinkedList<>();
                                if (bluetoothVar.heartRateBTDataList != null && bluetoothVar.heartRateBTDataList.size() > 0) {
                                    dataList = DataConverter.convertHeartRateData(bluetoothVar.heartRateBTDataList);
                                }
                                callBack.onSuccess(ResultCallBack.TYPE_GET_HEART_RATE_DATA,
                                        new Object[]{dataList});
                            }
                        }

                        @Override
                        public void onFail(String address) {
                            notifyFail(callBack, ResultCallBack.TYPE_GET_HEART_RATE_DATA);
                        }
                    }, (int) result[0], deviceType, AppConfig.macAddress);
                } else {
                    // A zero count reports success with a null payload, unlike the empty list
                    // delivered after a real fetch.
                    if (callBack != null) {
                        callBack.onSuccess(ResultCallBack.TYPE_GET_HEART_RATE_DATA, null);
                    }
                }
            }

            @Override
            public void onFail(int errorCode) {
                // The count request's error code is not passed on.
                notifyFail(callBack, ResultCallBack.TYPE_GET_HEART_RATE_DATA);
            }
        });
    }

    //自动心率频率
    public void getAutoHeartRateFrequency(final ResultCallBack callBack) {
        // Returns a one-element array holding the stored heartRateFrequency.
        bluetoothCall.getAutoHeartRateFrequency(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    Object[] result = {bluetoothVar.heartRateFrequency};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_AUTO_HEART_RATE_FREQUENCY, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_AUTO_HEART_RATE_FREQUENCY);
            }
        }, deviceType, AppConfig.macAddress);
    }

    /**
     * frequency is passed through unchanged; success carries no payload.
     */
    public void setAutoHeartRateFrequency(final ResultCallBack callBack, int frequency) {
        bluetoothCall.setAutoHeartRateFrequency(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_AUTO_HEART_RATE_FREQUENCY, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_AUTO_HEART_RATE_FREQUENCY);
            }
        }, frequency, deviceType, AppConfig.macAddress);
    }

    //心率报警阈值
    public void getHeartRateAlarmThreshold(final ResultCallBack callBack) {
        bluetoothCall.getHeartRateAlarmThreshold(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    // The stored boolean switch becomes 1 or 0, the same int form the setter
                    // accepts, followed by the max and then the min value.
                    Object[] result = {(bluetoothVar.heartRateAutoTrackSwitch ? 1 : 0), bluetoothVar.heartRateMaxValue, bluetoothVar.heartRateMinValue};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_HEART_RATE_ALARM_THRESHOLD, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_HEART_RATE_ALARM_THRESHOLD);
            }
        }, deviceType, AppConfig.macAddress);
    }

    public void setHeartRateAlarmThreshold(final ResultCallBack callBack, final int autoTrackSwitch, final int maxValue, final int minValue) {
        // autoTrackSwitch, maxValue and minValue are forwarded as given, in that order, with no
        // check that max exceeds min.
        bluetoothCall.setHeartRateAlarmThreshold(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_HEART_RATE_ALARM_THRESHOLD, null);
                }

            }

            @Override
            public void onFail(String address) {

                notifyFail(callBack, ResultCallBack.TYPE_SET_HEART_RATE_ALARM_THRESHOLD);
            }
        }, autoTrackSwitch, maxValue, minValue, deviceType, AppConfig.macAddress);
    }

    public void getInactivityAlert(final ResultCallBack callBack) {
        bluetoothCall.getInactivityAlert(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    // Eight elements in this order: switch as 1 or 0, cycle, interval, start hour,
                    // start minute, end hour, end minute, step threshold.
                    Object[] result = {(bluetoothVar.inactivityAlertSwitch ? 1 : 0), bluetoothVar.inactivityAlertCycle, bluetoothVar.inactivityAlertInterval, bluetoothVar.inactivityAlertStartHour, bluetoothVar.inactivityAlertStartMin, bluetoothVar.inactivityAlertEndHour, bluetoothVar.inactivityAlertEndMin, bluetoothVar.inactivityAlertStep};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_INACTIVITY_ALERT, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_INACTIVITY_ALERT);
            }
        }, deviceType, AppConfig.macAddress);
    }

    public void setInactivityAlert(final ResultCallBack callBack, boolean enable, int cycle, int interval, int startHour, int startMin, int endHour, int endMin, int step) {
        // The boolean enable is sent as 1 or 0, matching the int switch that getInactivityAlert
        // returns at index 0.
        bluetoothCall.setInactivityAlert(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_INACTIVITY_ALERT, null);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_SET_INACTIVITY_ALERT);
            }
        }, (enable ? 1 : 0), cycle, interval, startHour, startMin, endHour, endMin, step, deviceType, AppConfig.macAddress);
    }

    //卡路里类型
    public void getCaloriesType(final ResultCallBack callBack) {
        bluetoothCall.getCaloriesType(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    // caloriesType is returned in whatever form BluetoothVar stores it, in a
                    // one-element array.
                    Object[] result = {bluetoothVar.caloriesType};
                    callBack.onSuccess(ResultCallBack.TYPE_GET_CALORIES_TYPE, result);
                }
            }

            @Override
            public void onFail(String address) {
                notifyFail(callBack, ResultCallBack.TYPE_GET_CALORIES_TYPE);
            }
        }, deviceType, AppConfig.macAddress);
    }

    public void setCaloriesType(final ResultCallBack callBack, boolean calType) {
        // Unlike setInactivityAlert, the boolean calType is passed to the call layer as a boolean
        // rather than as 1 or 0.
        bluetoothCall.setCaloriesType(new IBluetoothResultCallback() {
            @Override
            public void onSuccess(String address) {

                BluetoothVar bluetoothVar = bluetoothCall.getBluetoothVarByMAC(address);
                if (callBack != null && bluetoothVar != null) {
                    callBack.onSuccess(ResultCallBack.TYPE_SET_CALORIES_TYPE, null);
                }

            }

            @Override
            public void onFail(String address) {

                notifyFail(callBack, ResultCallBack.TYPE_SET_CALORIES_TYPE);
            }
        }, calType, deviceType, AppConfig.macAddress);
    }

}
