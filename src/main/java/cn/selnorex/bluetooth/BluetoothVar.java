package cn.selnorex.bluetooth;

import cn.selnorex.bluetooth.mode.ReminderBT;

import java.util.List;

/**
 * What the SDK knows of one band: the values of its last answers (MBluetooth fills them).
 */
public class BluetoothVar {

    public String watchID;
    public String softVersion;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public String dateTime;
    public int batteryPower;

    // time surface
    public int dateFormat;
    public int timeFormat;
    public int batteryShow;
    public int lunarFormat;
    public int screenFormat;
    public int backgroundStyle;
    public int sportDataShow;
    public int usernameFormat;

    public int screenBrightness;
    public String language;
    public int unit;
    public int specificApplicationType;
    public int specificUnitType;
    public int specificApplicationValue;

    // user
    public int sex;
    public int age;
    public int height;
    /**
     * Tenths of a kilogram.
     */
    public int weight;

    // goals; the step goal in hundreds of steps
    public int stepGoalsValue;
    public int calorieGoalsValue;
    public int distanceGoalsValue;
    public int sleepGoalsValue;
    public int sportTimeGoalsValue;

    // records
    public int sportSleepMode;
    public int sportCount;
    public int sleepCount;
    public int heartRateCount;
    public int moodCount;
    public int bloodPressureCount;
    /**
     * The records as the band sent them; DataConverter reads them.
     */
    public List<byte[]> sportBTDataList;
    public List<byte[]> sleepBTDataList;
    public List<byte[]> heartRateBTDataList;

    // auto sleep
    public int bedTimeHour;
    public int bedTimeMin;
    public int awakeTimeHour;
    public int awakeTimeMin;
    public int remindSleepCycle;

    // heart rate
    public int heartRateFrequency;
    public boolean heartRateAutoTrackSwitch;
    public int heartRateMaxValue;
    public int heartRateMinValue;
    public int realTimeHeartRateValue;
    /**
     * Band time of realTimeHeartRateValue, epoch milliseconds.
     */
    public long realTimeHeartRateTime;

    // inactivity alert
    public boolean inactivityAlertSwitch;
    public int inactivityAlertCycle;
    public int inactivityAlertInterval;
    public int inactivityAlertStartHour;
    public int inactivityAlertStartMin;
    public int inactivityAlertEndHour;
    public int inactivityAlertEndMin;
    public int inactivityAlertStep;

    /**
     * 1: active calories only; 0: basal and active.
     */
    public int caloriesType;

    // switches, in the order of SettingType.SWITCH_*
    public boolean antiLostSwitch;
    public boolean autoSyncSwitch;
    public boolean sleepSwitch;
    public boolean autoSleepSwitch;
    public boolean incomeCallSwitch;
    public boolean missCallSwitch;
    public boolean smsSwitch;
    public boolean socialSwitch;
    public boolean emailSwitch;
    public boolean calendarSwitch;
    public boolean sedentarySwitch;
    public boolean lowPowerSwitch;
    public boolean secondRemindSwitch;
    public boolean ringSwitch;
    public boolean raiseWakeSwitch;
    public boolean goalAchievedSwitch;
    public boolean realHeartRateSwitch;
    public boolean superAlarmClockSwitch;
    public boolean heartRateMonitorSwitch;

    // reminders
    public int remindCount;
    public List<ReminderBT> reminderBTDataList;

    // photo
    public String photoDateTime;
    public String photoName;
    public String photoID;

    // factory sensor test
    public int sensorX;
    public int sensorY;
    public int sensorZ;
}
