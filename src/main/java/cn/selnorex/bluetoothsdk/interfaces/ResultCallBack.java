/*
 * Declares the numeric codes that name each kind of bracelet interaction, and the two-method
 * callback through which results are delivered. The codes fall into blocks by hundreds: 0–1 for
 * connection, 100s for device settings, 200s for user info, 300s for goals, sport and sleep, 400s
 * for message reminders, 500s for switches, reminders and binding, 600s for device control,
 * transparent passage and photos, 700s for OTA, 800s for tests, and 1000s for L42C. No two
 * constants share a value. A successful result arrives as an untyped array, while a failure
 * carries only one int.
 */
package cn.selnorex.bluetoothsdk.interfaces;

/**
 * Fields in an interface are implicitly public, static and final, so every code here is a
 * compile-time constant that can serve as a switch case label and is visible to any class
 * implementing or importing the interface.
 */
public interface ResultCallBack {
    /**
     * Connection outcomes use 0 and 1, below the command blocks that begin at 100, so they cannot
     * clash with any request code.
     */
    int TYPE_CONNECT = 0;
    int TYPE_DISCONNECT = 1;

    //设备交互
    int TYPE_GET_SN = 100;
    int TYPE_GET_DEVICE_VERSION = 101;
    int TYPE_GET_DEVICE_TIME = 102;
    int TYPE_SET_DEVICE_TIME = 103;
    int TYPE_GET_TIME_SURFACE = 104;
    int TYPE_SET_TIME_SURFACE = 105;
    int TYPE_SET_TIME_FORMAT = 106;
    int TYPE_SET_TIME_FORMAT_AND_STYLE = 107;
    int TYPE_GET_PRIMARY_SURFACE_DISPLAY = 108;
    int TYPE_SET_PRIMARY_SURFACE_DISPLAY = 109;
    int TYPE_GET_SCREEN_BRIGHTNESS = 110;
    int TYPE_SET_SCREEN_BRIGHTNESS = 111;
    int TYPE_GET_BATTERY_POWER = 112;
    int TYPE_GET_VOLUME = 113;
    int TYPE_SET_VOLUME = 114;
    int TYPE_GET_SHOCK_MODE = 115;
    int TYPE_SET_SHOCK_MODE = 116;
    int TYPE_GET_LANGUAGE = 117;
    int TYPE_SET_LANGUAGE = 118;
    int TYPE_GET_UNIT = 119;
    int TYPE_SET_UNIT = 120;
    int TYPE_RESTORE_FACTORY = 121;
    int TYPE_ENTER_UPDATE_MODE = 122;
    int TYPE_GET_SHOCK_STRENGTH = 123;
    int TYPE_SET_SHOCK_STRENGTH = 124;
    int TYPE_GET_WORK_MODE = 125;
    int TYPE_SET_WORK_MODE = 126;
    int TYPE_GET_BRIGHT_SCREEN_TIME = 127;
    int TYPE_SET_BRIGHT_SCREEN_TIME = 128;
    int TYPE_SEND_WEATHER = 129;
    int TYPE_LIGHT_DEVICE_SCREEN = 130;
    int TYPE_DEVICE_SHUTDOWN = 131;
    int TYPE_DEVICE_ENTER_FLIGHT_MODE = 132;
    int TYPE_JUMP_TO_REAL_HEART_RATE = 133;//跳转到实时心率界面
    int TYPE_GET_DRINK_WATER_TIME_INTERVAL = 134;//获取喝水提醒
    int TYPE_SET_DRINK_WATER_TIME_INTERVAL = 135;//设置喝水提醒
    int TYPE_GET_DEVICE_INFO = 136;//获取设备信息
    int TYPE_GET_SPECIFIC_APPLICATION_UNIT = 137; //获取应用单位信息
    int TYPE_SET_SPECIFIC_APPLICATION_UNIT = 138; //设置应用单位信息

    //运动和睡眠
    int TYPE_GET_SPORT_SLEEP_MODE = 306;
    /**
     * The sport and sleep codes 306–325 are declared before the goal codes 300–305, so declaration
     * order is not numeric order; when adding a code, search the whole interface for the value
     * rather than checking only the neighbouring lines.
     */
    int TYPE_GET_ALL_SPORT_TYPE_COUNT = 307;
    int TYPE_DELETE_SPORT_DATA = 308;
    int TYPE_GET_SPORT_DATA = 309;
    int TYPE_DELETE_SLEEP_DATA = 310;
    int TYPE_GET_SLEEP_DATA = 311;
    int TYPE_GET_DEVICE_DISPLAY = 312;
    int TYPE_GET_AUTO_SLEEP = 313;
    int TYPE_SET_AUTO_SLEEP = 314;
    int TYPE_GET_TOTAL_HEART_RATE_COUNT = 315;
    int TYPE_DELETE_HEART_RATE_DATA = 316;
    int TYPE_GET_HEART_RATE_DATA = 317;
    int TYPE_GET_AUTO_HEART_RATE_FREQUENCY = 318;
    int TYPE_SET_AUTO_HEART_RATE_FREQUENCY = 319;
    int TYPE_GET_HEART_RATE_ALARM_THRESHOLD = 320;
    int TYPE_SET_HEART_RATE_ALARM_THRESHOLD = 321;
    int TYPE_GET_INACTIVITY_ALERT = 322;
    int TYPE_SET_INACTIVITY_ALERT = 323;
    int TYPE_GET_CALORIES_TYPE = 324;
    int TYPE_SET_CALORIES_TYPE = 325;

    //目标数据
    int TYPE_GET_GOAL_SETTING = 300;
    int TYPE_SET_STEP_GOAL = 301;
    int TYPE_SET_CALORIES_GOAL = 302;
    int TYPE_SET_DISTANCE_GOAL = 303;
    int TYPE_SET_SLEEP_GOAL = 304;
    int TYPE_SET_SPORT_TIME_GOAL = 305;
    //开关设置
    int TYPE_GET_SWITCH_SETTING = 500;
    int TYPE_SET_SWITCH_ANTI_LOST = 501;
    int TYPE_SET_SWITCH_AUTO_SYNC = 502;
    int TYPE_SET_SWITCH_SLEEP = 503;
    int TYPE_SET_SWITCH_SLEEP_STATE = 504;
    int TYPE_SET_SWITCH_INCOME_CALL = 505;
    int TYPE_SET_SWITCH_MISS_CALL = 506;
    int TYPE_SET_SWITCH_SMS = 507;
    int TYPE_SET_SWITCH_SOCIAL = 508;
    int TYPE_SET_SWITCH_MAIL = 509;
    int TYPE_SET_SWITCH_CALENDAR = 510;
    int TYPE_SET_SWITCH_SEDENTARY = 511;
    int TYPE_SET_SWITCH_LOW_POWER = 512;
    int TYPE_SET_SWITCH_SECOND_REMIND = 513;
    int TYPE_SET_SWITCH_RING = 514;
    int TYPE_SET_SWITCH_RAISE_WAKE = 515;
    int TYPE_SET_SWITCH_SENSOR = 516;
    int TYPE_SET_SWITCH_OTHER = 517;
    //部分应用消息提醒、Reminder
    int TYPE_SENSOR_DATA = 518;
    int TYPE_GET_REMINDER_COUNT = 519;
    int TYPE_GET_REMINDER = 520;
    int TYPE_NEW_REMINDER = 521;
    int TYPE_CHANGE_REMINDER = 522;
    int TYPE_DELETE_A_REMINDER = 523;
    int TYPE_DELETE_ALL_REMINDER = 524;

    //绑定、订阅
    int TYPE_BIND_START = 525;
    int TYPE_BIND_END = 526;
    int TYPE_OPEN_HEART_RATE = 527;
    int TYPE_CLOSE_HEART_RATE = 528;
    int TYPE_REAL_TIME_HEART_RATE_DATA = 529;

    //用户信息
    int TYPE_GET_USER_INFO = 200;
    int TYPE_SET_USER_INFO = 201;
    int TYPE_GET_USAGE_HABITS = 202;
    int TYPE_SET_USAGE_HABITS = 203;

    //应用消息提醒
    int TYPE_INCOME_CALL = 400;//来电
    int TYPE_MISS_CALL = 401;//未接来电
    int TYPE_SMS = 402;
    int TYPE_SOCIAL = 403;
    int TYPE_EMAIL = 404;
    int TYPE_EMAIL_COUNT = 405;
    int TYPE_SCHEDULE = 406;//日程
    int TYPE_SCHEDULE_COUNT = 407;//日程数量
    int TYPE_MESSAGE_PUSH_EX = 409;//扩展消息


    /*设备控制*/

    int TYPE_OFF_HOOK = 408;
    int TYPE_DEVICE_SET_PLAY_SONG = 603;// 开始播放音乐
    int TYPE_DEVICE_SET_PAUSE_SONG = 604;//暂停播放音乐

    /**
     * The music codes are listed out of numeric order: 603 and 604 come first, then 602, 601 and
     * 600.
     */
    int TYPE_DEVICE_SET_PRE_SONG = 602;// 上一首
    int TYPE_DEVICE_SET_NEXT_SONG = 601; //下一首
    int TYPE_DEVICE_CHECK_MUSIC_STATUS = 600;//获取手机端的音乐播放状态

    int TYPE_DEVICE_START_TAKE_PHOTO = 605; //启动拍照功能
    int TYPE_DEVICE_END_TAKE_PHOTO = 606; //关闭拍照功能

    int TYPE_DEVICE_START_FIND_PHONE = 607; //启动找手机功能
    int TYPE_DEVICE_END_FIND_PHONE = 608; //结束找手机功能

    int TYPE_DEVICE_SET_VOLUME = 609; //设置系统声音大小
    int TYPE_DEVICE_SET_VOLUME_INCREASE = 610; //增加系统声音大小
    int TYPE_DEVICE_SET_VOLUME_REDUCE = 611; //降低系统声音大小

    int TYPE_DEVICE_ACCEPT_CALL = 612; //接听电话
    int TYPE_DEVICE_REJECT_CALL = 613; //挂断电话

    int TYPE_DEVICE_UPLOAD_NFC_DATA = 614;//回传NFC相关数据
    int TYPE_DEVICE_SEND_SOS_SIGNAL = 615;    //发送SOS信号

    int TYPE_DEVICE_SMS_REPLY_CUSTOMIZE = 616; //设置快速短信回复
    int TYPE_DEVICE_SMS_REPLY_DEFAULT =617;//设置默认短信回复

    int TYPE_DEVICE_SCREEN_TEST_RESULT= 618;//屏幕测试结果
    int TYPE_DEVICE_LOW_BATTERY_WARNING= 619;//低电量提示
    int TYPE_DEVICE_KEY_TEST_RESULT= 620;//按键测试结果



    /*V3207C*/
    int TYPE_TEST_FLASH = 800;
    int TYPE_TEST_LCD = 801;
    int TYPE_TEST_SENSOR = 802;
    int TYPE_TEST_SHOCK = 803;
    int TYPE_TEST_TOUCH = 804;


    /*L42C*/
    //离线健身
    int TYPE_L42C_OFFLINE_SESSION_COUNT = 1000;
    int TYPE_L42C_OFFLINE_GYM_MODE = 1001;
    int TYPE_L42C_OFFLINE_GYM_MODE_MOTION = 1002;
    int TYPE_L42C_OFFLINE_CLEAR_DATA = 1003;
    int TYPE_L42C_GET_OFFLINE_SUMMARY_FAIL = 1004;
    int TYPE_L42C_GET_OFFLINE_DETAIL_FAIL = 1005;
    //跑步
    int TYPE_L42C_RUN_SESSION_COUNT = 1010;
    int TYPE_L42C_RUN_MODE_DATA = 1011;
    int TYPE_L42C_RUN_GYM_MODE_MOTION = 1012;
    /**
     * 1015 is declared ahead of 1013 and 1014, so the running block is complete even though it
     * reads out of order.
     */
    int TYPE_L42C_GET_RUN_DETAIL_FAIL = 1015;
    int TYPE_L42C_RUN_CLEAR_DATA = 1013;
    int TYPE_L42C_GET_RUN_SUMMARY_FAIL = 1014;
    //健身
    int TYPE_L42C_ONLINE_GYM_MODE_MOTION = 1020;
    int TYPE_L42C_ONLINE_START = 1021;
    int TYPE_L42C_ONLINE_STOP = 1022;

    int TYPE_L42C_SETTING = 1030;


    //OTA
    int TYPE_OTA_UPDATE_PROGRESS = 700;
    int TYPE_OTA_UPDATE_MAX = 701;
    int TYPE_OTA_UPDATE_RESULT = 702;
    int TYPE_OTA_UPDATE_FILE_NO_EXIST = 703;


    //透传
    int TYPE_OPEN_TRANSPARENT_PASSAGE_FAIL = 664;
    int TYPE_OPEN_TRANSPARENT_PASSAGE_SUCCESS = 665;
    int TYPE_TRANSPARENT_PASSAGE_DATA = 663;
    //发送指令给手环检查手环情况
    int TYPE_SEND_TRANSPARENT_COMMAND_FOR_CHECK = 661;
    int TYPE_SEND_TRANSPARENT_COMMAND_FOR_SET = 662;


    //图片相关
    int TYPE_SEND_PHOTO_ING = 656;
    int TYPE_SEND_PHOTO_SUCCESS = 657;
    int TYPE_SEND_PHOTO_FAIL = 658;
    int TYPE_SET_PHOTO_ATTRIBUTE = 660;
    int TYPE_GET_PHOTO_ATTRIBUTE = 659;

    //其他响应
    int TYPE_SET_LOCK_TIME = 651;
    int TYPE_SET_UNLOCK_TIME = 650;
    int TYPE_SET_HOUR_MOVE_ALWAYS = 652;
    int TYPE_SET_HOUR_MOVE_ONE = 653;
    int TYPE_SET_MINUTE_MOVE_ALWAYS = 654;
    int TYPE_SET_MINUTE_MOVE_ONE = 655;

    /**
     * Only a failure code is passed, with no request code, so an implementation cannot tell from
     * the arguments alone which request failed.
     */
    void onFail(int failCode);

    /**
     * Interface methods are implicitly public and abstract, so an implementing class must declare
     * both methods public. Because result is Object[], each element has to be cast. The interface
     * fixes neither the array length nor the element types for any request code.
     */
    void onSuccess(int requestCode, Object[] result);

}
