/*
 * Holds only constants, with no state or methods: one-byte command codes, plus int flag bits and
 * enumerated values grouped by name prefix. Flag sets are single bits, combined with OR and tested
 * with a nonzero AND. Value sets such as UI_SCREEN_ and RECORD_ACTIVITY_ are consecutive numbers
 * and are compared with equality.
 */
package com.dratarel.android.atlasdevice;

public class Control {
    
    /**
     * These are bits 0 to 7, so any subset fits in the low byte. Enable and disable are separate
     * bits, 0x40 and 0x20, not one bit with two states.
     */
    public static final int UI_TEST_FLAGS_SCREEN = 0x00000001;
    public static final int UI_TEST_FLAGS_IMAGE = 0x00000002;
    public static final int UI_TEST_FLAGS_CLEAR = 0x00000004;
    public static final int UI_TEST_FLAGS_REPORT = 0x00000008;
    public static final int UI_TEST_FLAGS_EVENTS = 0x00000010;
    public static final int UI_TEST_FLAGS_DISABLE = 0x00000020;
    public static final int UI_TEST_FLAGS_ENABLE = 0x00000040;
    public static final int UI_TEST_FLAGS_SSD1306 = 0x00000080;
    
    /**
     * Command codes lie from 128 to 153, and casting to byte wraps them negative, so (byte)131 is
     * -125. A byte read from a packet matches only when compared as a byte or after masking both
     * sides with 0xff, because the int 131 never equals -125. All 21 codes are distinct.
     */
    public static final byte VIBRATE = (byte)131;
    public static final byte UI_WIZARD_OF_OZ = (byte)130;
    public static final byte UI_TEST = (byte)135;
    public static final byte ACTIVITY_TEST = (byte)128;
    public static final byte IMU_TEST = (byte)136;
    public static final byte BUTTON_TEST = (byte)134;
    public static final byte STREAM = (byte)146;
    public static final byte HEART_RATE_TEST = (byte)147;
    public static final byte IPC_TEST = (byte)148;
    public static final byte ASSERTION_FAILURES = (byte)145;
    public static final byte ACTIVITY_TEST_PEEK = (byte)129;
    public static final byte OBJECT_COMMIT = (byte)143;
    public static final byte PREFERENCES = (byte)142;
    public static final byte OBJECT_READ = (byte)141;
    public static final byte OBJECT_WRITE = (byte)140;
    public static final byte OBJECT_ERASE = (byte)139;
    public static final byte OBJECT_HASH = (byte)138;
    public static final byte MINT = (byte)150;
    public static final byte OTP = (byte)149;
    
    /**
     * These two codes are also above 127, so the same sign rule applies: (byte)144 is -112 and
     * (byte)153 is -103.
     */
    public static final byte TOUCH_TRANSFER = (byte)144;
    public static final byte AW_CONTROL_LEARN = (byte)153;
    
    /**
     * These are three separate bits, 1, 2 and 4, so one value can carry any combination.
     */
    public static final int AW_LEARN_FLAG_START = 0x00000001;
    public static final int AW_LEARN_FLAG_REPORT = 0x00000002;
    public static final int AW_LEARN_FLAG_FORCE_END = 0x00000004;
    
    public static final int UI_WIZARD_OF_OZ_FLAGS_ENABLE = 0x00000001;
    
    /**
     * These are bits 0 and 1, so both set is 0x3.
     */
    public static final int BUTTON_FLAG_CLEAR = 0x00000001;
    public static final int BUTTON_FLAG_REPORT = 0x00000002;
    
    /**
     * These are area numbers, not bits. The bootloader alias equals the base value 3 and the
     * application is the next value, 4, so changing the base moves both.
     */
    public static final int AW_HAL_SYSTEM_AREA_NRF_BASE = 0x00000003;
    public static final int AW_HAL_SYSTEM_AREA_NRF_BOOTLOADER = AW_HAL_SYSTEM_AREA_NRF_BASE;
    public static final int AW_HAL_SYSTEM_AREA_NRF_APPLICATION = (AW_HAL_SYSTEM_AREA_NRF_BASE + 1);
    
    /**
     * STREAM_FLAG_ENABLE is bit 31, so as an int it is negative, equal to Integer.MIN_VALUE. Test
     * it with a nonzero AND, not a greater-than-zero check. Enable and disable sit at the top of
     * the word, apart from the source bits 0 and 1, so both kinds fit in one value.
     */
    public static final int STREAM_FLAG_IMU = 0x00000001;
    public static final int STREAM_FLAG_HEART_RATE = 0x00000002;
    public static final int STREAM_FLAG_ENABLE = 0x80000000;
    public static final int STREAM_FLAG_DISABLE = 0x40000000;
    
    public static final int CAPTURE_REPORT_FLAG_RECORDING = 0x00000001;
    public static final int CAPTURE_REPORT_FLAG_UPLOADING = 0x00000002;
    
    /**
     * These are enumerated types from 1 to 4, not bits, and are compared with equality.
     */
    public static final int RECORD_ACTIVITY_ROUTINE_V0_TYPE = 0x00000001;
    public static final int RECORD_ACTIVITY_FREESTYLE_TYPE = 0x00000002;
    public static final int RECORD_ACTIVITY_ROUTINE_TYPE = 0x00000003;
    public static final int RECORD_ACTIVITY_ANONYMOUS_TYPE = 0x00000004;
    
    public static final int MINT_FLAG_ERASE_ALL = 0x00000001;
    
    /**
     * Set and get are separate bits, 1 and 2.
     */
    public static final int OTP_FLAG_SET_PRODUCTION_DATE = 0x00000001;
    public static final int OTP_FLAG_GET_PRODUCTION_DATE = 0x00000002;
    
    public static final int IPC_TEST_FLAG_INITIALIZE = 0x00000001;
    
    /**
     * Set and get are separate bits, 1 and 2, so one value can carry both.
     */
    public static final int PREFERENCES_FLAGS_SET = 0x00000001;
    public static final int PREFERENCES_FLAGS_GET = 0x00000002;
    
    public static final int IMU_TEST_FLAGS_SAMPLE = 0x00000001;
    public static final int IMU_TEST_FLAGS_REPORT = 0x00000002;
    
    /**
     * These are bits 0 to 4. IMU bypass on and off are two separate bits rather than one bit with
     * two states.
     */
    public static final int ACTIVITY_TEST_FLAG_CLEAR = 0x00000001;
    public static final int ACTIVITY_TEST_FLAG_IMU_BYPASS_ON = 0x00000002;
    public static final int ACTIVITY_TEST_FLAG_IMU_BYPASS_OFF = 0x00000004;
    public static final int ACTIVITY_TEST_FLAG_STEP = 0x00000008;
    public static final int ACTIVITY_TEST_FLAG_REPORT = 0x00000010;
    
    /**
     * These are screen identifiers numbered consecutively from 1 to 0x4D, which makes 77 values,
     * and they are not bits. 0x03 is UI_SCREEN_WATCH, not UI_SCREEN_OFF combined with
     * UI_SCREEN_IDLE, so compare screens with equality only.
     */
    public static final int UI_SCREEN_OFF = 0x00000001;
    public static final int UI_SCREEN_IDLE = 0x00000002;
    public static final int UI_SCREEN_WATCH = 0x00000003;
    public static final int UI_SCREEN_DIRECT_TEST_MODE = 0x00000004;
    public static final int UI_SCREEN_DEVICE_BATTERY = 0x00000005;
    public static final int UI_SCREEN_HEART_RATE_ACTIVE = 0x00000006;
    public static final int UI_SCREEN_FREESTYLE_SELECT = 0x00000007;
    public static final int UI_SCREEN_FREESTYLE_DETECTING = 0x00000008;
    public static final int UI_SCREEN_LOW_BATTERY = 0x00000009;
    public static final int UI_SCREEN_COACH_PROGRAM_SELECT = 0x0000000A;
    public static final int UI_SCREEN_SUSPENDED = 0x0000000B;
    public static final int UI_SCREEN_INTRO_WELCOME = 0x0000000C;
    public static final int UI_SCREEN_UNSET = 0x0000000D;
    public static final int UI_SCREEN_POWER_OFF = 0x0000000E;
    public static final int UI_SCREEN_INTRO_TAP_1 = 0x0000000F;
    public static final int UI_SCREEN_INTRO_TAP_2 = 0x00000010;
    public static final int UI_SCREEN_INTRO_TAP_3 = 0x00000011;
    public static final int UI_SCREEN_INTRO_CLICK_1 = 0x00000012;
    public static final int UI_SCREEN_INTRO_CLICK_2 = 0x00000013;
    public static final int UI_SCREEN_INTRO_DONE = 0x00000014;
    public static final int UI_SCREEN_DEVICE_SELECT = 0x00000015;
    public static final int UI_SCREEN_DEVICE_ABOUT = 0x00000016;
    public static final int UI_SCREEN_DEVICE_SETTINGS = 0x00000017;
    public static final int UI_SCREEN_DEVICE_TIP_1 = 0x00000018;
    public static final int UI_SCREEN_DEVICE_TIP_2 = 0x00000019;
    public static final int UI_SCREEN_DEVICE_TIP_3 = 0x0000001A;
    public static final int UI_SCREEN_DEVICE_TIP_4 = 0x0000001B;
    public static final int UI_SCREEN_SYSTEM = 0x0000001C;
    public static final int UI_SCREEN_IMAGE = 0x0000001D;
    public static final int UI_SCREEN_TOUCH = 0x0000001E;
    public static final int UI_SCREEN_DEVICE_TIP_5 = 0x0000001F;
    public static final int UI_SCREEN_COACH_ROUTINE_SELECT = 0x00000020;
    public static final int UI_SCREEN_COACH_EXERCISE_SELECT = 0x00000021;
    public static final int UI_SCREEN_COACH_EXERCISE_REPETITIONS_ACTIVE = 0x00000022;
    public static final int UI_SCREEN_COACH_EXERCISE_DURATION_ACTIVE = 0x00000023;
    public static final int UI_SCREEN_COACH_EXERCISE_REPETITIONS_SUMMARY = 0x00000024;
    public static final int UI_SCREEN_COACH_EXERCISE_DURATION_SUMMARY = 0x00000025;
    public static final int UI_SCREEN_COACH_EXERCISE_EDIT_REPETITIONS_MENU = 0x00000026;
    public static final int UI_SCREEN_COACH_EXERCISE_EDIT_DURATION_MENU = 0x00000027;
    public static final int UI_SCREEN_COACH_EXERCISE_EDIT_REPETITIONS = 0x00000028;
    public static final int UI_SCREEN_COACH_EXERCISE_EDIT_DURATION = 0x00000029;
    public static final int UI_SCREEN_COACH_EXERCISE_EDIT_REPETITIONS_WEIGHT = 0x0000002A;
    public static final int UI_SCREEN_COACH_EXERCISE_EDIT_DURATION_WEIGHT = 0x0000002B;
    public static final int UI_SCREEN_COACH_DONE = 0x0000002C;
    public static final int UI_SCREEN_COACH_SUMMARY = 0x0000002D;
    public static final int UI_SCREEN_COACH_SYNC = 0x0000002E;
    public static final int UI_SCREEN_FREESTYLE_BROWSE = 0x0000002F;
    
    /**
     * The numbering continues from 0x2F without a gap, up to UI_SCREEN_COACH_MENU at 0x4D.
     */
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_REPETITIONS_ACTIVE = 0x00000030;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_DURATION_ACTIVE = 0x00000031;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER = 0x00000032;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_TYPE = 0x00000033;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_SELECT = 0x00000034;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_EDIT_REPETITIONS_MENU = 0x00000035;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_EDIT_DURATION_MENU = 0x00000036;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_EDIT_REPETITIONS = 0x00000037;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_EDIT_DURATION = 0x00000038;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_EDIT_REPETITIONS_WEIGHT = 0x00000039;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_EDIT_DURATION_WEIGHT = 0x0000003A;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_REPETITIONS_MENU = 0x0000003B;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_DURATION_MENU = 0x0000003C;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_REPETITIONS = 0x0000003D;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_DURATION = 0x0000003E;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_REPETITIONS_WEIGHT = 0x0000003F;
    public static final int UI_SCREEN_FREESTYLE_EXERCISE_ADD_OTHER_DURATION_WEIGHT = 0x00000040;
    public static final int UI_SCREEN_FREESTYLE_SUMMARY = 0x00000041;
    public static final int UI_SCREEN_FREESTYLE_SYNC = 0x00000042;
    public static final int UI_SCREEN_HEART_RATE_SELECT = 0x00000043;
    public static final int UI_SCREEN_HEART_RATE_MENU = 0x00000044;
    public static final int UI_SCREEN_HEART_RATE_SUMMARY = 0x00000045;
    public static final int UI_SCREEN_HEART_RATE_SYNC = 0x00000046;
    public static final int UI_SCREEN_COACH_EXERCISE_RECORDING = 0x00000047;
    public static final int UI_SCREEN_HEART_RATE_GO = 0x00000048;
    public static final int UI_SCREEN_LEARN_START = 0x00000049;
    public static final int UI_SCREEN_LEARN_COUNTDOWN = 0x0000004A;
    public static final int UI_SCREEN_LEARN_ACTIVE = 0x0000004B;
    public static final int UI_SCREEN_LEARN_SYNC = 0x0000004C;
    public static final int UI_SCREEN_COACH_MENU = 0x0000004D;
    
    /**
     * These are bits 0 to 10. DISABLE is bit 0, value 1, and ENABLE is bit 1, value 2, the reverse
     * of their declaration order, so code must use the names, not the positions.
     */
    public static final int TOUCH_TRANSFER_FLAG_ENABLE = 0x00000002;
    public static final int TOUCH_TRANSFER_FLAG_DISABLE = 0x00000001;
    public static final int TOUCH_TRANSFER_FLAG_STREAMING_MODE = 0x00000004;
    public static final int TOUCH_TRANSFER_FLAG_NORMAL_MODE = 0x00000008;
    public static final int TOUCH_TRANSFER_FLAG_POLL_CHANNELS = 0x00000010;
    public static final int TOUCH_TRANSFER_FLAG_FAULT = 0x00000020;
    public static final int TOUCH_TRANSFER_FLAG_USE_SETTINGS = 0x00000040;
    public static final int TOUCH_TRANSFER_FLAG_SAVE_SETTINGS = 0x00000080;
    public static final int TOUCH_TRANSFER_FLAG_SETUP = 0x00000100;
    public static final int TOUCH_TRANSFER_FLAG_PRODUCT_NUMBER = 0x00000200;
    public static final int TOUCH_TRANSFER_FLAG_GET_SETTINGS = 0x00000400;

}
