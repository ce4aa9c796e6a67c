/*
 * Holds the on/off state of nineteen bracelet features as public boolean fields, all filled by a
 * single constructor. The fields are not final, so any holder can change a flag after
 * construction. The constructor's parameter order does not follow the field declaration order.
 */
package cn.selnorex.bluetoothsdk.model;

public class SwitchType {
    /**
     * Every field is public and mutable, and there are no getters or setters; callers read and
     * write the flags directly.
     */
    public boolean antiLostSwitch;
    public boolean autoSyncSwitch;
    public boolean sleepSwitch;
    public boolean incomeCallSwitch;
    public boolean missCallSwitch;
    public boolean smsSwitch;
    public boolean socialSwitch;
    public boolean emailSwitch;
    public boolean calendarSwitch;
    public boolean sedentarySwitch;
    public boolean lowPowerSwitch;
    public boolean secondRemindSwitch;//秒级提醒开关
    public boolean ringSwitch;
    public boolean raiseWakeSwitch;//抬腕唤醒
    public boolean goalAchievedSwitch;//Goal Achieved
    public boolean realHeartRateSwitch;//Real-time heart rate
    public boolean autoSleepSwitch;//sleep auto detect
    public boolean superAlarmClockSwitch;//Super Alarm Clock
    public boolean heartRateMonitorSwitch;//Heart Rate Monitor

    /**
     * autoSleepSwitch is the fourth parameter, straight after sleepSwitch, even though its field
     * is declared after realHeartRateSwitch. Since all nineteen arguments are booleans, the
     * compiler will not catch arguments passed in field order. For example, passing the
     * goal-achieved value fourth would store it in autoSleepSwitch.
     */
    public SwitchType(boolean antiLostSwitch, boolean autoSyncSwitch, boolean sleepSwitch, boolean autoSleepSwitch, boolean incomeCallSwitch, boolean missCallSwitch, boolean smsSwitch, boolean socialSwitch, boolean emailSwitch, boolean calendarSwitch, boolean sedentarySwitch, boolean lowPowerSwitch, boolean secondRemindSwitch, boolean ringSwitch, boolean raiseWakeSwitch, boolean goalAchievedSwitch, boolean realHeartRateSwitch, boolean superAlarmClockSwitch, boolean heartRateMonitorSwitch) {
        this.antiLostSwitch = antiLostSwitch;
        this.autoSyncSwitch = autoSyncSwitch;
        this.sleepSwitch = sleepSwitch;
        this.autoSleepSwitch = autoSleepSwitch;
        this.incomeCallSwitch = incomeCallSwitch;
        this.missCallSwitch = missCallSwitch;
        this.smsSwitch = smsSwitch;
        this.socialSwitch = socialSwitch;
        this.emailSwitch = emailSwitch;
        this.calendarSwitch = calendarSwitch;
        this.sedentarySwitch = sedentarySwitch;
        this.lowPowerSwitch = lowPowerSwitch;
        this.secondRemindSwitch = secondRemindSwitch;
        this.ringSwitch = ringSwitch;
        this.raiseWakeSwitch = raiseWakeSwitch;
        this.goalAchievedSwitch = goalAchievedSwitch;
        this.realHeartRateSwitch = realHeartRateSwitch;
        this.superAlarmClockSwitch = superAlarmClockSwitch;
        this.heartRateMonitorSwitch = heartRateMonitorSwitch;
    }
}
