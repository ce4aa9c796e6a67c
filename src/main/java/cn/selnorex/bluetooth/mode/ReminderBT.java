package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * Function :提醒Bean, one reminder as the band holds it
 */
public class ReminderBT implements Serializable {

    public int id;
    /**
     * 提醒类型, SettingType.REMINDER_*
     */
    public int type;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    /**
     * 周期
     */
    public int cycle;
    /**
     * 是否震动
     */
    public boolean shock;
    public int status;
    public String content;
}
