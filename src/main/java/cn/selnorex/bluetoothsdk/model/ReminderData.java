/*
 * The reminder as the SDK's callers see it, mirroring ReminderBT field for field.
 */
package cn.selnorex.bluetoothsdk.model;

/**
 * One reminder (BluetoothSDK.getReminder / setReminder).
 */
public class ReminderData {
    public int id;
    /**
     * SettingType.REMINDER_*
     */
    public int type;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int cycle;
    public boolean shock;
    public int status;
    public String content;

    /**
     * status is not a parameter and starts at 0; DataConverter.convertReminderList assigns it
     * after construction.
     */
    public ReminderData(int id, int type, int year, int month, int day, int hour, int min, int cycle, boolean shock, String content) {
        this.id = id;
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.cycle = cycle;
        this.shock = shock;
        this.content = content;
    }

    @Override
    public String toString() {
        // Numbers print unpadded, so month 3 and minute 5 appear as 3 and 5, not 03 and 05.
        return "ReminderData{id=" + id + ", type=" + type + ", date=" + year + "-" + month + "-" + day
                + ", time=" + hour + ":" + min + ", cycle=" + cycle + ", shock=" + shock
                + ", status=" + status + ", content=" + content + '}';
    }
}
