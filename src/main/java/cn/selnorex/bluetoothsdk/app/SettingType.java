/*
 * Holds the fixed codes that callers pass into the BluetoothSDK entry points, as constants on an
 * interface so they can be read without an instance. Language strings go to setLanguage, the
 * reminder protocol and action codes to setReminder, the shock codes to setShockStrength and the
 * switch numbers to setSwitchSetting. Each int group counts up from zero with no gaps.
 */
package cn.selnorex.bluetoothsdk.app;

/**有一系统内部自带的一些列子的描述。
 */
public interface SettingType {

    /**
     * The two-letter strings reach BluetoothController.setLanguage unchanged through
     * BluetoothSDK.setLanguage. Nothing in that path checks them against this list.
     */
    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_TW = "tw";
    public static final String LANGUAGE_HK = "hk";
    public static final String LANGUAGE_TH = "th";
    public static final String LANGUAGE_JA = "ja";
    public static final String LANGUAGE_KO = "ko";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_MO = "mo";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_NL = "nl";
    public static final String LANGUAGE_IT = "it";
    public static final String LANGUAGE_RU = "ru";
    public static final String LANGUAGE_ES = "es";
    public static final String LANGUAGE_PL = "pl";
    public static final String LANGUAGE_PT= "pt";

    /**
     * These four values are the hasDate argument of setReminder, covering its documented 0 to 3
     * range. Value 3 combines the date extension of 1 and the shock extension of 2.
     */
    public static final int REMINDER_PROTOCOL_BASE = 0; //缺省配置，去除日期指令
    public static final int REMINDER_PROTOCOL_BASE_WITH_DATE = 1;//提醒基础，带周期的提醒
    public static final int REMINDER_PROTOCOL_BASE_WITH_SHOCK = 2; //基础+震动设置
    public static final int REMINDER_PROTOCOL_BASE_WITH_DATE_SHOCK = 3; //基础+震动设备+周期设置

    /**
     * 提醒类型
     */
    public static final int REMINDER_EAT = 0;
    /**
     * Reminder kinds run from REMINDER_EAT at 0 through REMINDER_CUSTOM at 7.
     */
    public static final int REMINDER_MEDICINE = 1;
    public static final int REMINDER_DRINK = 2;
    public static final int REMINDER_SLEEP = 3;
    public static final int REMINDER_AWAKE = 4;
    public static final int REMINDER_SPORT = 5;
    public static final int REMINDER_METTING = 6;
    public static final int REMINDER_CUSTOM = 7;

    /**
     * These are the action argument of BluetoothSDK.setReminder, in the same order its docs give.
     */
    public static final int REMINDER_ACTION_NEW = 0;//新增
    public static final int REMINDER_ACTION_CHANGE = 1;//修改
    public static final int REMINDER_ACTION_DELETE_ONE = 2;//删除
    public static final int REMINDER_ACTION_DELETE_ALL = 3;//删除所有


    /**
     * Codes 0 to 6 name the events that BluetoothSDK also has separate send methods for, such as
     * sendMissCall, sendSMS, sendSocial, sendIncomeCall and sendOffHook. Codes 7 to 21 each name
     * one app.
     */
    public static final int MESSAGE_MISS_CALL = 0;//未接来电
    public static final int MESSAGE_SMS = 1;//短信
    public static final int MESSAGE_SOCIAL = 2;//社会
    public static final int MESSAGE_EMAIL = 3;//邮箱条数
    public static final int MESSAGE_SCHEDULE = 4;//日程
    public static final int MESSAGE_INCOME_CALL = 5;//来电提醒
    public static final int MESSAGE_OFFHOOK = 6;//来电接通
    public static final int MESSAGE_WECHAT = 7;//微信
    public static final int MESSAGE_VIBER = 8;//Viber
    public static final int MESSAGE_SNAPCHAT = 9;//Snapchat
    public static final int MESSAGE_WHATSAPP = 10;//whatsapp
    public static final int MESSAGE_QQ = 11;//qq
    public static final int MESSAGE_FACEBOOK = 12;//facebook
    public static final int MESSAGE_HANGOUTS = 13;//hangouts
    public static final int MESSAGE_GMAIL = 14;//gmail
    public static final int MESSAGE_MESSENGER = 15;//messenger
    public static final int MESSAGE_INSTAGRAM = 16;//instagram
    public static final int MESSAGE_TWITTER = 17;//twitter
    public static final int MESSAGE_LINKEDIN = 18;//linkedIn
    public static final int MESSAGE_UBER = 19;//uber
    public static final int MESSAGE_LINE = 20;//line
    public static final int MESSAGE_SKYPE = 21;//skype

    /**
     * Weather codes are written in hex and run 0x00 to 0x0D. Day conditions come first, night
     * variants sit at 0x07 to 0x09, and heavier rain and snow follow at 0x0A to 0x0D.
     */
    public static final int WEATHER_MOSTLY_CLOUDY = 0x00;//多云
    public static final int WEATHER_CLOUDY = 0x01;//阴
    public static final int WEATHER_SUNNY = 0x02;//晴
    public static final int WEATHER_WINDY = 0x03;//风

    public static final int WEATHER_RAINY = 0x04;//小雨
    public static final int WEATHER_SHOWY = 0x05;//中雨
    public static final int WEATHER_THUNDER = 0x06;//雷雨

    public static final int WEATHER_NIGHT_CLOUDY = 0x07;//夜-多云
    public static final int WEATHER_NIGHT_CLEAR = 0x08;//夜-晴
    public static final int WEATHER_NIGHT_RAIN = 0x09;//夜-小雨转多云

    public static final int WEATHER_HEAVY_RAIN = 0x0A;//暴雨
    public static final int WEATHER_LIGHT_RAIN = 0x0B;//小雨

    public static final int WEATHER_HEAVY_SNOW = 0x0C;//暴雪
    public static final int WEATHER_LIGHT_SNOW = 0x0D;//中雪

    /**
     * These are the mode argument of setShockStrength, whose docs list the same 0, 1, 2 order.
     */
    public static final int SHOCK_SINGLE_SHORT_SHOCK = 0x00;//单次短震
    public static final int SHOCK_INTERVAL_TWICE_SHORT_SHOCK = 0x01;//间隔两次短震
    public static final int SHOCK_LONG_SHOCK = 0x02;//长震

    //开关设计编号
    public static final int SWITCH_ANTI_LOST = 0;//防丢
    /**
     * Switch numbers are the id argument of BluetoothSDK.setSwitchSetting and run 0 to 18 without
     * gaps.
     */
    public static final int SWITCH_AUTO_SYNC = 1;//自动同步
    public static final int SWITCH_SLEEP = 2;//自动睡眠
    public static final int SWITCH_SLEEP_STATE = 3;//睡眠状态
    public static final int SWITCH_INCOME_CALL = 4;//来电提醒
    public static final int SWITCH_MISS_CALL = 5;//未接电话
    public static final int SWITCH_SMS = 6;//短信
    public static final int SWITCH_SOCIAL = 7;//第三软件
    public static final int SWITCH_MAIL = 8;//邮箱、日例
    public static final int SWITCH_CALENDAR = 9;//日历
    public static final int SWITCH_SEDENTARY = 10;//久坐提醒
    public static final int SWITCH_LOWPOWER = 11;//低电力提醒
    public static final int SWITCH_SECOND_REMIND = 12;//秒提醒

    public static final int SWITCH_RING = 13;//铃声提醒
    public static final int SWITCH_RAISE_WAKE = 14;//翻转亮屏
    /**
     * BluetoothSDK.openSensor passes this id to setSwitchSetting, then registers or clears the
     * sensor callback. It does both only while a device is connected.
     */
    public static final int SWITCH_SENSOR = 15;//开启传感器
    public static final int SWITCH_REAL_HEART_RATE = 16;//实时心率
    public static final int SWITCH_SUPER_ALARM_CLOCK = 17;//超级闹钟

    public static final int SWITCH_HEART_RATE_MONITOR = 18;//心率监测


}
