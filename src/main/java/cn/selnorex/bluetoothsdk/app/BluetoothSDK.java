package cn.selnorex.bluetoothsdk.app;

import android.content.Context;
import android.text.TextUtils;

import cn.selnorex.bluetoothsdk.api.BluetoothFacade;
import cn.selnorex.bluetoothsdk.api.BluetoothController;
import cn.selnorex.bluetoothsdk.api.CallbackRegistry;
import cn.selnorex.bluetoothsdk.api.DeviceFeatures;
import cn.selnorex.bluetoothsdk.api.FirmwareUpdater;
import cn.selnorex.bluetoothsdk.api.HealthDataManager;
import cn.selnorex.bluetoothsdk.api.MessageNotifier;
import cn.selnorex.bluetoothsdk.api.ScanManager;
import cn.selnorex.bluetoothsdk.api.SettingCommands;
import cn.selnorex.bluetoothsdk.api.TestCommands;
import cn.selnorex.bluetoothsdk.api.TransparentCommands;
import cn.selnorex.bluetoothsdk.api.UserInfoCommands;
import cn.selnorex.bluetoothsdk.log.Logger;
import cn.selnorex.bluetoothsdk.interfaces.BluetoothScanCallBack;
import cn.selnorex.bluetoothsdk.interfaces.RemoteControlCommand;
import cn.selnorex.bluetoothsdk.interfaces.ResultCallBack;
import cn.selnorex.bluetoothsdk.model.ReminderData;
import cn.selnorex.bluetoothsdk.model.WeatherData;
import cn.selnorex.ota.util.OtaAppContext;

import java.util.Date;
import java.util.List;

/**外部调用SDK的入口，供外部APP调用
 */
public class BluetoothSDK {

    /**
     * 初始化，请在Application的onCreate中调用，返回值代表BLE是否支持
     *
     * @param context
     * @return
     */
    public static boolean initSDK(Context context) {
        // These three setup calls run before the facade and do not depend on its result. They are
        // done even when this method returns false.
        CallbackRegistry.INSTANCE.init();
        OtaAppContext.INSTANCE.init(context);
        Logger.init();
        // The return value comes only from the facade's init. The earlier steps do not affect it.
        return BluetoothFacade.INSTANCE.init(context);
    }
    /**
     * 获取SDK版本号
     */
    public static String getSDKVersion() {
        // The version is a literal and nothing in this class computes it, so it changes only when
        // this line is edited.
        return "2.0.2";
    }
    /**
     * 初始化远程控制命令回调
     *
     * @param remoteControlCommand 回调
     */
    @Deprecated
    public static void initRemoteControl(RemoteControlCommand remoteControlCommand) {
        // This stores into the same CallbackRegistry as the per-feature setters below.
        CallbackRegistry.INSTANCE.setRemoteControl(remoteControlCommand);
    }

    /**
     * 设置音乐控制回调
     *
     * @param resultCallBack 回调接口
     */
    public static void setMusicCallBack(ResultCallBack resultCallBack) {
        CallbackRegistry.INSTANCE.setMusic(resultCallBack);
    }

    /**
     * 设置拍照控制回调
     *
     * @param resultCallBack 回调接口
     */
    public static void setTakePhotoCallBack(ResultCallBack resultCallBack) {
        CallbackRegistry.INSTANCE.setTakePhoto(resultCallBack);
    }

    /**
     * 设置查找手机控制回调
     *
     * @param resultCallBack 回调接口
     */
    public static void setFindPhoneCallBack(ResultCallBack resultCallBack) {
        CallbackRegistry.INSTANCE.setFindPhone(resultCallBack);
    }

    /**
     * 设置调节音量回调
     *
     * @param volumeCallBack 回调接口
     */
    public static void setVolumeCallBack(ResultCallBack volumeCallBack) {
        CallbackRegistry.INSTANCE.setVolume(volumeCallBack);
    }

    /**
     * 设置电话控制回调
     *
     * @param phoneCallBack 回调接口
     */
    public static void setPhoneCallBack(ResultCallBack phoneCallBack) {
        CallbackRegistry.INSTANCE.setPhone(phoneCallBack);
    }

    /**
     * 设置短信控制回调
     *
     * @param SMSCallBack 回调接口
     */
    public static void setSMSReplyCallBack(ResultCallBack SMSCallBack) {
        CallbackRegistry.INSTANCE.setSMSReply(SMSCallBack);
    }

    /**
     * 设置上传NFC回调
     *
     * @param uploadNFCCallBack 回调接口
     */
    public static void setUploadNFCCallBack(ResultCallBack uploadNFCCallBack) {
        CallbackRegistry.INSTANCE.setUploadNFC(uploadNFCCallBack);
    }

    /**
     * 设置发送SOS回调
     *
     * @param sendSOSCallBack 回调接口
     */
    public static void setSendSOSCallBack(ResultCallBack sendSOSCallBack) {
        CallbackRegistry.INSTANCE.setSendSOS(sendSOSCallBack);
    }

    /**
     * 设置实时心率回调
     *
     * @param realHeartRateCallBack 回调接口
     * @param isFrequency           false时清除回调
     */
    public static void setRealHeartRateCallBack(ResultCallBack realHeartRateCallBack, boolean isFrequency) {
        // A callback passed together with false is discarded, not stored. For example, (cb, false)
        // calls startHeartRate(null) whatever cb is.
        BluetoothFacade.INSTANCE.startHeartRate(isFrequency ? realHeartRateCallBack : null);
    }

    /**
     * 设置透传指令回调
     *
     * @param transparentCallBack 回调接口
     */
    public static void setTransparentPassageCallBack(ResultCallBack transparentCallBack) {
        // Unlike the other listener setters, this one is held by TransparentCommands, not
        // CallbackRegistry.
        TransparentCommands.INSTANCE.listenTransparent(transparentCallBack);
    }

    /**
     * 开始扫描
     *
     * @param callBack        接口回调
     * @param advertisementId 设备的广播码，可为空
     * @return true，成功；false，失败
     */
    public static boolean startScan(BluetoothScanCallBack callBack, String advertisementId) {
        // The third argument is fixed at 30 for every scan, and callers cannot choose it.
        // advertisementId may be empty per the tag above and is passed on as is.
        return ScanManager.INSTANCE.startScan(callBack, advertisementId,30);
    }

    /**
     * 结束扫描
     *
     * @return true,成功；false，失败
     */
    public static boolean stopScan() {
        // The argument is always false from here, and the boolean result is returned unchanged.
        return ScanManager.INSTANCE.stopScan(false);
    }

    /**
     * 连接设备
     *
     * @param resultCallBack 接口回调
     * @param deviceMAC      设备MAC
     */
    public static void connectByMAC(ResultCallBack resultCallBack, String deviceMAC, boolean isAutoConnet, boolean isNeedPairing,
                                    boolean isSendBindCommand, boolean isBind) {
        // All four flags are forwarded unchanged; no flag is derived or checked here.
        BluetoothFacade.INSTANCE.connect(resultCallBack, deviceMAC, isAutoConnet, isNeedPairing, isSendBindCommand, isBind);
    }

    /**
     * 读取设备SN码，要求：14个ASCII码。非字母数字符号时，ASCII码代表字表中(A一Z)：10-35，(a一z)：36-61
     *
     * @param resultCallBack 接口回调[ObjectReturn<String>]
     */
    public static void getSN(ResultCallBack resultCallBack) {
        // The SN is read through queryWatchId.
        BluetoothController.INSTANCE.queryWatchId(resultCallBack);
    }

    /**
     * 读取版本号1，与version2一起查询
     *
     * @param resultCallBack 接口回调[ObjectReturn<String>]
     */
    public static void getDeviceVersion(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryDeviceVersion(resultCallBack);
    }

    /**
     * 断开连接
     *
     * @param resultCallBack 接口回调
     */
    public static void disConnect(ResultCallBack resultCallBack) {
        BluetoothFacade.INSTANCE.disconnect(resultCallBack);
    }

    /**
     * 当前设备是否处于连接状态中
     *
     * @return true，连接中；false，未连接
     */
    public static boolean isConnected() {
        return BluetoothFacade.INSTANCE.isConnected();
    }

    /**
     * 读取时间
     *
     * @param resultCallBack 接口回调
     */
    public static void getDeviceTime(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryDateTime(resultCallBack);
    }

    /**
     * 设置时间
     *
     * @param resultCallBack 接口回调
     * @param year           年
     * @param month          月
     * @param day            日
     * @param hour           时
     * @param minute         分
     * @param second         秒
     */
    public static void setDeviceTime(ResultCallBack resultCallBack, int year, int month, int day, int hour, int minute, int second) {
        // The short form fills the zone and format fields with fixed values: symbol 0 (+ per the
        // overload's docs), zoneHour 8, zoneMinute 0 and ampm 0 (24-hour). Callers who need any
        // other zone or format must use the full overload.
        setDeviceTime(resultCallBack, year, month, day, hour, minute, second, 0, 8, 0, 0);
    }

    /**
     * 设置时间，时区、6个字节
     *
     * @param resultCallBack 接口回调
     * @param year           年
     * @param month          月
     * @param day            日
     * @param hour           时
     * @param minute         分
     * @param second         秒
     * @param symbol         13 时区符号，0 +，1 -
     * @param zoneHour       13 时区小时
     * @param zoneMinute     13 时区分钟
     * @param ampm           13 上下午，0 24小时制，1 上午，2 下午
     */
    public static void setDeviceTime(ResultCallBack resultCallBack, int year, int month, int day, int hour, int minute, int second, int symbol, int zoneHour, int zoneMinute, int ampm) {
        // Every field, including symbol, the zone fields and ampm, is forwarded without range
        // checks.
        BluetoothController.INSTANCE.setDateTime(resultCallBack, year, month, day, hour, minute, second, symbol, zoneHour, zoneMinute, ampm);
    }

    /**
     * 读取表盘显示设置表及是否支持秒的开关状态
     *
     * @param resultCallBack 接口回调
     */
    public static void getTimeSurface(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryTimeSurfaceSetting(resultCallBack);
    }

    /**
     * 设置表盘显示，只能改时p，d，w三个方面
     *
     * @param resultCallBack 接口回调
     * @param mode1          表盘模式
     * @param hourType       小时类型
     * @param segmentation   间隔符
     * @param left           最左侧显示-1不显示,1,2,3,4显示相应的参数
     * @param centerLeft     中-左
     * @param centerRight    中-右
     * @param rightTop       右-1
     * @param rightBottom    右-2
     */
    private static void setTimeSurface(ResultCallBack resultCallBack, int mode1, int hourType, int segmentation, int left, int centerLeft, int centerRight, int rightTop, int rightBottom) {
        BluetoothController.INSTANCE.setTimeSurfaceSetting(resultCallBack, ResultCallBack.TYPE_SET_TIME_SURFACE, mode1, hourType, segmentation, left, centerLeft, centerRight, rightTop, rightBottom);
    }

    /**
     * 设置时间显示模式
     *
     * @param resultCallBack 接口回调
     * @param mode           true，12小时制；false，24小时制
     */
    public static void setTimeFormat(ResultCallBack resultCallBack, boolean mode) {
        // The boolean maps to 1 for 12-hour and 2 for 24-hour, so true sends 1. This numbering
        // differs from the ampm argument of setDeviceTime, where 0 means 24-hour, so the two codes
        // must not be swapped.
        BluetoothController.INSTANCE.restoreTimeSurfaceSetting(resultCallBack, mode ? 1 : 2);
    }

    /**
     * 设置时间显示模式以及表盘显示方式
     *
     * @param resultCallBack 接口回调
     * @param mode           true，12小时制；false，24小时制
     */
    public static void setTimeFormatAndStyle(ResultCallBack resultCallBack, boolean mode, int style) {
        // This uses the same 1/2 mapping as setTimeFormat. The style value is forwarded without
        // any range check.
        BluetoothController.INSTANCE.setTimeSurfaceSettingOverride(resultCallBack, mode ? 1 : 2, style);
    }

    /**
     * 读取屏幕背光强度
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>(1-3)]
     */
    public static void getScreenBrightness(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryScreenBrightness(resultCallBack);
    }

    /**
     * 设置屏幕背光强度
     *
     * @param resultCallBack 接口回调
     * @param intensity      背光强度，输入1-3
     */
    public static void setScreenBrightness(ResultCallBack resultCallBack, int intensity) {
        // The 1 to 3 range from the tag above is not enforced here.
        BluetoothController.INSTANCE.setScreenBrightness(resultCallBack, intensity);
    }

    /**
     * 读取当前电量百分比
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>(1-100)]
     */
    public static void getBatteryPower(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryBatteryPower(resultCallBack);
    }

    /**
     * 读设备语言
     *
     * @param resultCallBack 接口
     */
    public static void getLanguage(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryLanguage(resultCallBack);
    }

    /**
     * 设置设备语言
     *
     * @param resultCallBack 接口
     * @param language       语言
     */
    public static void setLanguage(ResultCallBack resultCallBack, String language) {
        BluetoothController.INSTANCE.setLanguage(resultCallBack, language);
    }

    /**
     * 获取设备单位
     *
     * @param resultCallBack 接口[ObjectReturn<WatchUnit>]
     */
    public static void getUnit(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.queryUnit(resultCallBack);
    }

    /**
     * 设置设备单位
     *
     * @param resultCallBack 接口
     * @param unit           单位(整形)
     */
    public static void setUnit(ResultCallBack resultCallBack, int unit) {
        // The integer unit is forwarded as given, with no mapping or check.
        BluetoothController.INSTANCE.setUnit(resultCallBack, unit);
    }

    /**
     * 恢复出厂设置，恢复完成后设备会断开。
     *
     * @param resultCallBack 接口回调
     */
    public static void restoreFactory(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.restoreFactory(resultCallBack);
    }

    /**
     * Nordic芯片的升级代码，请在连接后调用，会自动进入升级模式，升级完成后会自动连接
     *
     * @param resultCallBack 接口回调，会进行很多次回调
     * @param dataPath       软件文件路径
     * @param seletePath     ota文件路径
     * @param softDataPath   软件文件路径
     * @param MACAddress     升级完成后，重新连接的MAC码，支持1.2+
     * @param deviceName     升级完成后，重新连接的设备名，不能有空格
     * @param KERNEL_PATH    sd0文件路径
     */
    public static void startUpdate(ResultCallBack resultCallBack, String dataPath, String seletePath, String softDataPath, String deviceName, String MACAddress, String KERNEL_PATH) {
        // bootloaderPath is always null on this path. deviceName is forwarded before MACAddress,
        // which matches both signatures. Positional callers must follow the parameter order, not
        // the order of the tags above.
        updateNordic(resultCallBack, dataPath, seletePath, null, softDataPath, deviceName, MACAddress, KERNEL_PATH);
    }

    /**
     * 阿波罗芯片的升级代码，需要使用升级源码包，单独调用，不用先软连接。
     *
     * @param resultCallBack 接口回调
     * @param baseDirPath    基础路径，一般是/storge/
     * @param firmwarePath   固件路径
     * @param macs           MAC数组，目前必须需要三个，可能比实际需要的要多，要求06开头
     * @param buildKey       平台号
     * @param currentVersion 版本号
     */
    public static void startUpdate(ResultCallBack resultCallBack, String baseDirPath, String firmwarePath, String[] macs, String buildKey, String currentVersion) {
        // beforeMac is always null here. macs is forwarded as given, with no check on its length
        // or on the prefix its tag mentions.
        updateApollo(resultCallBack, baseDirPath, firmwarePath, null, macs, buildKey, currentVersion);
    }

    /**
     * 进入升级模式，升级完成后会重连，参数可以不用传
     *
     * @param resultCallBack 结果回调，前面会有一个成功码，表示进入升级模式之前，一切正常
     */
    public static void enterUpdateMode(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.enterUpdateMode(resultCallBack);
    }

    /**
     * 进入升级模式，且可以更改连接的MAC和连接的设备名，防止因此复杂。
     *
     * @param resultCallBack    接口回调，有可能返回3000003
     * @param macAddress        升级完成后，重新连接的MAC码，支持1.2+
     * @param deviceName        升级完成后，重新连接的设备名，不能有空格
     * @param touchPadVersion 触摸屏升级版本
     */
    public static void enterUpdateMode(ResultCallBack resultCallBack, String macAddress, String deviceName, String touchPadVersion) {
        BluetoothController.INSTANCE.enterUpdateModeWithAddresses(resultCallBack, macAddress, deviceName,touchPadVersion);
    }

    /**
     * 会读出文件名，再进行匹配，路径为空时直接进入升级模式
     *
     * @param resultCallBack 接口回调
     * @param path           升级文件路径
     */
    public static void enterUpdateMode(ResultCallBack resultCallBack, String path) {
        // TextUtils.isEmpty treats null and "" alike. Both skip the file-name match and go
        // straight to the parameterless update mode.
        if (TextUtils.isEmpty(path)) {
            enterUpdateMode(resultCallBack);
        } else {
            BluetoothController.INSTANCE.enterUpdateModeForFile(resultCallBack, path);
        }
    }

    /**
     * 提醒强度设置，按住时间，单位：S，分类，0，短震；1间隔的短震；2，长震，间隔
     *
     * @param resultCallBack 接口回调[ObjectReturn<WatchUnit>]
     * @param mode           分类
     */
    public static void setShockStrength(ResultCallBack resultCallBack, int mode) {
        // mode follows SettingType.SHOCK_*: 0 is a single short shock, 1 is two short shocks with
        // a gap, 2 is a long shock.
        BluetoothController.INSTANCE.setShockStrength(resultCallBack, mode);
    }

    /**
     * 控制设备进入实时心率测试模式
     *
     * @param resultCallBack   接口回调
     * @param inToFrequecyJump true，进入；false，退出
     */
    public static void jumpToRealHeartRate(ResultCallBack resultCallBack, boolean inToFrequecyJump) {
        // The control code 3 is fixed. inToFrequecyJump passes through as the enter or exit flag.
        BluetoothController.INSTANCE.controlDevice(resultCallBack, 3, inToFrequecyJump);
    }

    /**
     * This takes the same inputs as jumpToRealHeartRate but sends through sendToggleCommand
     * instead of controlDevice, with no control code.
     */
    public static void jumpToRealHeartRateOld(ResultCallBack resultCallBack, boolean inToFrequecyJump) {
        BluetoothController.INSTANCE.sendToggleCommand(resultCallBack, inToFrequecyJump);
    }

    /**
     * 读取方式时段请求单位设置
     *
     * @param resultCallBack 接口回调[ObjectReturn<WatchUnit>]
     */
    public static void getSpecificApplicationUnit(ResultCallBack resultCallBack) {
        BluetoothController.INSTANCE.querySpecificApplicationUnit(resultCallBack);
    }

    /**
     * 设置方式时段请求单位设置
     *
     * @param resultCallBack  接口回调
     * @param locationTarget  降低定位目标值
     * @param serviceInterval 定位服务间隔
     * @param runGuideSpeed   跑步引导速度
     */
    public static void setSpecificApplicationUnit(ResultCallBack resultCallBack, int locationTarget, int runGuideSpeed, int serviceInterval) {
        // Arguments are forwarded in signature order, runGuideSpeed before serviceInterval.
        // Positional callers must follow the signature rather than the order of the tags above.
        BluetoothController.INSTANCE.setSpecificApplicationUnit(resultCallBack, locationTarget, runGuideSpeed, serviceInterval);
    }

    /**
     * 获取用户信息
     *
     * @param resultCallBack 回调接口
     */
    public static void getUserInfo(ResultCallBack resultCallBack) {
        UserInfoCommands.INSTANCE.getUserInfo(resultCallBack);
    }

    /**
     * 设置用户信息
     *
     * @param resultCallBack 回调接口
     * @param height         身高
     * @param weight         体重
     * @param sex            性别
     * @param age            年龄
     */
    public static void setUserInfo(ResultCallBack resultCallBack, int sex, int age, int height, int weight) {
        UserInfoCommands.INSTANCE.setUserInfo(resultCallBack, sex, age, height, weight);
    }

    /**
     * 获取步数达标相关信息，目标，当前值。
     *
     * @param resultCallBack 回调接口
     */
    public static void getGoalSetting(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getGoals(resultCallBack);
    }

    /**
     * 设置步数目标
     * @param resultCallBack 回调
     * @param stepGoal 目标值
     */
    public static void setStepGoal(ResultCallBack resultCallBack, int stepGoal) {
        // All five goal setters share HealthDataManager.setGoal, and the second argument picks
        // the goal kind: 0 steps, 1 calories, 2 distance, 3 sleep, 4 sport time. A new goal kind
        // needs an index none of these use.
        HealthDataManager.INSTANCE.setGoal(resultCallBack, 0, stepGoal);
    }

    /**
     * 设置热量目标
     * @param resultCallBack 回调
     * @param caloriesGoal 目标值
     */
    public static void setCaloriesGoal(ResultCallBack resultCallBack, int caloriesGoal) {
        HealthDataManager.INSTANCE.setGoal(resultCallBack, 1, caloriesGoal);
    }

    /**
     * 设置距离目标，单位CM
     * @param resultCallBack 回调
     * @param distanceGoal 距离目标，单位，CM
     */
    public static void setDistanceGoal(ResultCallBack resultCallBack, int distanceGoal) {
        // Distance is in centimetres, so a 5 km goal is passed as 500000.
        HealthDataManager.INSTANCE.setGoal(resultCallBack, 2, distanceGoal);
    }

    /**
     * 设置睡眠目标，单位：分钟
     * @param resultCallBack 回调
     * @param sleepGoal 睡眠目标，单位：分钟
     */
    public static void setSleepGoal(ResultCallBack resultCallBack, int sleepGoal) {
        // Sleep is in minutes, so eight hours is passed as 480.
        HealthDataManager.INSTANCE.setGoal(resultCallBack, 3, sleepGoal);
    }

    /**
     * 设置运动时间目标，单位：分钟
     * @param resultCallBack 回调
     * @param sportTimeGoal 目标，单位：分钟
     */
    public static void setSportTimeGoal(ResultCallBack resultCallBack, int sportTimeGoal) {
        // Sport time is in minutes, so an hour and a half is passed as 90.
        HealthDataManager.INSTANCE.setGoal(resultCallBack, 4, sportTimeGoal);
    }

    /**
     * 读取数据类型、SOC睡眠、安全睡眠数据表条数；
     *
     * @param resultCallBack 接口回调[ObjectReturn<CountData>]
     */
    public static void getSportSleepMode(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getSportSleepMode(resultCallBack);
    }

    /**
     * 设备表底所有数据类型表记录条数
     *
     * @param resultCallBack 接口回调[ObjectReturn<DatatableCount>]
     */
    public static void getAllSportTypeCount(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getAllDataTypeCount(resultCallBack);
    }

    /**
     * 删除数据，先看获取的id是否为7（FF时退出）；锻炼相关数据；
     *
     * @param resultCallBack 接口回调
     */
    public static void deleteSportData(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.deleteSportData(resultCallBack);
    }

    /**
     * 获取锻炼相关数据
     *
     * @param resultCallBack 接口回调[ObjectReturn<SportData>]
     */
    public static void getSportData(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getSportData(resultCallBack);
    }

    /**
     * 删除睡眠安全睡眠相关数据表
     *
     * @param resultCallBack 接口回调
     */
    public static void deleteSleepData(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.deleteSleepData(resultCallBack);
    }

    /**
     * 返回睡眠和安全睅眠数据类
     *
     * @param resultCallBack 接口回调[ObjectReturn<SleepData>]
     */
    public static void getSleepData(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getSleepData(resultCallBack);
    }

    /**
     * 读取自动睡眠设置
     *
     * @param resultCallBack 接口回调[ObjectReturn<AutoSleepData>]
     */
    public static void getAutoSleep(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getAutoSleep(resultCallBack);
    }

    /**
     * 设置自动睡眠设置
     *
     * @param resultCallBack  回调接口
     * @param isSleep         是否开启自动休眠
     * @param sleepHour       进入睡眠小时
     * @param sleepMinute     进入睡眠分钟
     * @param wakeupHour      唤醒时间小时
     * @param wakeupMinute    唤醒时间分钟
     */
    public static void setAutoSleep(ResultCallBack resultCallBack, int isSleep, int sleepHour, int sleepMinute, int wakeupHour, int wakeupMinute) {
        HealthDataManager.INSTANCE.setAutoSleep(resultCallBack, isSleep, sleepHour, sleepMinute, wakeupHour, wakeupMinute);
    }

    /**
     * 获取心率表条数
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>]
     */
    public static void getTotalHeartRateCount(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getHeartRateCount(resultCallBack);
    }

    /**
     * 删除心率数据表
     *
     * @param resultCallBack 接口回调
     */
    public static void deleteHeartRateData(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.deleteHeartRateData(resultCallBack);
    }

    /**
     * 获取心率数据
     *
     * @param resultCallBack 接口回调[ObjectReturn<HeartRateData>]
     */
    public static void getHeartRateData(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getHeartRateData(resultCallBack);
    }

    /**
     * 查询自动心率频率（隔多长时间自动测试一次）
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>]
     */
    public static void getAutoHeartRateFrequency(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getAutoHeartRateFrequency(resultCallBack);
    }

    /**
     * 设置自动心率频率（隔多长时间自动测试一次）
     *
     * @param resultCallBack 接口回调
     * @param frequency      频率
     */
    public static void setAutoHeartRateFrequency(ResultCallBack resultCallBack, int frequency) {
        HealthDataManager.INSTANCE.setAutoHeartRateFrequency(resultCallBack, frequency);
    }

    /**
     * 查询手续心率警戒范围（多长时间触发一次）
     *
     * @param resultCallBack 接口回调[ObjectReturn<AlarmThresholdData>]
     */
    public static void getHeartRateAlarmThreshold(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getHeartRateAlarmThreshold(resultCallBack);
    }

    /**
     * 设置手续心率警戒范围（多长时间触发一次）
     *
     * @param resultCallBack  回调接口
     * @param triggerInterval 触发间隔
     * @param highThreshold   最高阈值
     * @param lowThreshold    最低阈值
     */
    public static void setHeartRateAlarmThreshold(ResultCallBack resultCallBack, int triggerInterval, int highThreshold, int lowThreshold) {
        HealthDataManager.INSTANCE.setHeartRateAlarmThreshold(resultCallBack, triggerInterval, highThreshold, lowThreshold);
    }

    /**
     * 设置查询久坐提醒
     *
     * @param resultCallBack 回调接口
     */
    public static void getInactivityAlert(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getInactivityAlert(resultCallBack);
    }

    /**
     * 设置久坐提醒
     *
     * @param resultCallBack 回调接口
     * @param isMute         时间段均不提醒
     * @param startDate      提醒开始时间，需要用数字化
     * @param stopDate       提醒结束时间，需要用数字化
     * @param interval       提醒间隔
     * @param mustMove       间隔内，必须达到的步数
     * @param periodicity    周期性
     */
    public static void setInactivityAlert(ResultCallBack resultCallBack, boolean isMute, int startDate, int stopDate, int interval,
                                          int mustMove, int periodicity, int isWear, int detection) {
        // isWear and detection have no tags above. They are forwarded after periodicity in the
        // same order.
        HealthDataManager.INSTANCE.setInactivityAlert(resultCallBack, isMute, startDate, stopDate, interval, mustMove, periodicity,isWear,detection);
    }

    /**
     * 获取卡路里类型
     *
     * @param resultCallBack 回调接口[ObjectReturn<BooleanData>]
     */
    public static void getCaloriesType(ResultCallBack resultCallBack) {
        HealthDataManager.INSTANCE.getCaloriesType(resultCallBack);
    }

    /**
     * 设置卡路里类型
     *
     * @param resultCallBack 回调接口
     * @param isActivite     true,活跃热量；false,基础+活跃热量
     */
    public static void setCaloriesType(ResultCallBack resultCallBack, boolean isActivite) {
        HealthDataManager.INSTANCE.setCaloriesType(resultCallBack, isActivite);
    }

    /**
     * 发送来电提醒
     *
     * @param resultCallBack 接口
     * @param numbers        号码
     */
    public static void sendIncomeCall(ResultCallBack resultCallBack, String numbers) {
        MessageNotifier.INSTANCE.sendIncomeCall(resultCallBack, numbers);
    }

    /**
     * 来电接通
     *
     * @param resultCallBack 接口回调
     */
    public static void sendOffHook(ResultCallBack resultCallBack) {
        MessageNotifier.INSTANCE.sendOffHook(resultCallBack);
    }

    /**
     * 发送未接来电提醒
     *
     * @param resultCallBack 接口
     * @param number         号码
     * @param count          错过次数
     */
    public static void sendMissCall(ResultCallBack resultCallBack, String number, int count) {
        MessageNotifier.INSTANCE.sendMissCall(resultCallBack, number, count);
    }

    /**
     * 发送短信提醒
     *
     * @param resultCallBack 接口回调
     * @param number         电话号码
     * @param context        内容
     * @param date           日期
     * @param count          条数
     */
    public static void sendSMS(ResultCallBack resultCallBack, String number, String context, Date date, int count) {
        MessageNotifier.INSTANCE.sendSMS(resultCallBack, number, context, date, count);
    }

    /**
     * 社交信息提醒
     *
     * @param resultCallBack 接口回调
     * @param peopleName     发信人
     * @param smsContext     信息内容
     * @param date           信号发送时间
     * @param messageType    信息类型
     * @param count          信息条数
     */
    public static void sendSocial(ResultCallBack resultCallBack, String peopleName, String smsContext, Date date, int messageType, int count) {
        MessageNotifier.INSTANCE.sendSocial(resultCallBack, peopleName, smsContext, date, messageType, count);
    }

    /**
     * 发送邮件，需要配合版本号判定
     *
     * @param resultCallBack 接口回调
     * @param title          Email标题
     * @param addressName    发信人地址
     * @param date           日期
     * @param type           类
     */
    private static void sendEmail(ResultCallBack resultCallBack, String title, String addressName, Date date, int type) {
    }

    /**
     * 发送邮件短消息
     *
     * @param resultCallBack 接口回调
     * @param count          条数
     */
    public static void sendEmailCount(ResultCallBack resultCallBack, int count) {
        MessageNotifier.INSTANCE.sendEmailCount(resultCallBack, count);
    }

    /**
     * 发送日历提醒
     *
     * @param resultCallBack 接口回调
     * @param title          日历标题
     * @param date           时间
     * @param type           类型
     */
    private static void sendCalendar(ResultCallBack resultCallBack, String title, Date date, int type) {
        MessageNotifier.INSTANCE.sendCalendar(resultCallBack, title, date, type);
    }

    /**
     * 发送日历短消息
     *
     * @param resultCallBack 接口回调
     * @param count          条数
     */
    public static void sendCalendarCount(ResultCallBack resultCallBack, int count) {
        MessageNotifier.INSTANCE.sendCalendarCount(resultCallBack, count);
    }

    /**
     * 发送多种消息提醒，适用新系统找不到指令的弟弟，如Viber，Snapchat，Whatsapp。
     *
     * @param resultCallBack   接口回调
     * @param title            标题
     * @param context          消息内容
     * @param date             时间
     * @param type             对应类型
     * @param messageCategotry 二次分类
     */
    public static void sendMessagePushEx(ResultCallBack resultCallBack, String title, String context, Date date, int type, int messageCategotry) {
        MessageNotifier.INSTANCE.sendMessagePushEx(resultCallBack, title, context, date, type, messageCategotry);
    }

    /**
     * 发送多种消息个数提醒，适用新系统找不到指令的弟弟，如Viber，Snapchat，Whatsapp。
     *
     * @param resultCallBack   接口回调
     * @param isMms            是否是mms
     * @param count            总数
     */
    private static void sendMessageCount(ResultCallBack resultCallBack, int isMms, int count) {
    }

    /**
     * 推送n天内的天气信息,最高最低温用摄氏度
     *
     * @param resultCallBack 接口回调
     * @param weatherDatas   数据
     * @param cityName       城市
     * @see WeatherData
     */
    public static void sendWeather(ResultCallBack resultCallBack, List<WeatherData> weatherDatas, String cityName) {
        MessageNotifier.INSTANCE.sendWeather(resultCallBack, weatherDatas, cityName);
    }

    /**
     * 获取设置开关的状态
     *
     * @param resultCallBack 回调接口[ObjectReturn<SwitchDetailData>]
     */
    public static void getSwitchSetting(ResultCallBack resultCallBack) {
        SettingCommands.INSTANCE.getSwitches(resultCallBack);
    }

    /**
     * 设置开关
     *
     * @param resultCallBack 回调接口
     * @param id             开关对应编号
     * @param onOff          开关状态
     */
    public static void setSwitchSetting(ResultCallBack resultCallBack, int id, boolean onOff) {
        // id follows the SettingType.SWITCH_* numbering, 0 to 18. onOff is sent as given.
        SettingCommands.INSTANCE.setSwitch(resultCallBack, id, onOff);
    }

    /**
     * 读取闹钟，提醒数，
     *
     * @param resultCallBack 回调接口[ObjectReturn<ReminderInfoData>]
     */
    public static void getReminderCount(ResultCallBack resultCallBack) {
        SettingCommands.INSTANCE.getReminderCount(resultCallBack);
    }

    /**
     * 读取id为index的提醒信息
     *
     * @param resultCallBack 回调接口[ObjectReturn<ReminderData>]
     * @param id             id
     */
    public static void getReminder(ResultCallBack resultCallBack, int id) {
        SettingCommands.INSTANCE.getReminder(resultCallBack, id);
    }

    /**
     * 设置id为index的提醒信息
     *
     * @param resultCallBack 回调接口
     * @param action         动作类型：0新增、1修改、2删除单个、3删除所有
     * @param hasDate        0 ： protocol_base; 1: protocol_base_with_date; 2: protocol_base_with_shock; 3: protocol_base_with_date_shock
     * @param startRemind    开始提醒时间，秒
     * @param stopRemind     停止提醒时间，秒
     * @see ReminderData
     */
    public static void setReminder(ResultCallBack resultCallBack, int action, int hasDate, ReminderData startRemind, ReminderData stopRemind) {
        // action follows SettingType.REMINDER_ACTION_* (0 to 3), and hasDate follows
        // SettingType.REMINDER_PROTOCOL_* (0 to 3). Both ReminderData values are passed on
        // unchanged.
        SettingCommands.INSTANCE.setReminder(resultCallBack, action, hasDate, startRemind, stopRemind);
    }

    /**
     * 开始绑定
     *
     * @param resultCallBack 回调接口
     */
    public static void bindStart(ResultCallBack resultCallBack) {
        SettingCommands.INSTANCE.bindStart(resultCallBack);
    }

    /**
     * 结束绑定
     *
     * @param resultCallBack 回调接口
     */
    public static void bindEnd(ResultCallBack resultCallBack) {
        SettingCommands.INSTANCE.bindEnd(resultCallBack);
    }

    /**
     * 设置解锁时间
     *
     * @param resultCallBack 回调接口
     */
    public static void setUnlockTime(ResultCallBack resultCallBack) {
        // Unlock maps to watchMoveKeepType2, and lock below maps to watchMoveKeepType3. Neither
        // method takes a time value from the caller.
        DeviceFeatures.INSTANCE.watchMoveKeepType2(resultCallBack);
    }

    /**
     * 设置锁定时间
     *
     * @param resultCallBack 回调接口
     */
    public static void setLockTime(ResultCallBack resultCallBack) {
        DeviceFeatures.INSTANCE.watchMoveKeepType3(resultCallBack);
    }

    /**
     * 使小时颗粒度的表一直在一个位置
     *
     * @param resultCallBack
     * @param isPosUp        上下
     * @param isPosLeft      左右
     */
    public static void setHourMoveAlways(ResultCallBack resultCallBack, boolean isPosUp, boolean isPosLeft) {
        DeviceFeatures.INSTANCE.watchMoveKeep(resultCallBack, isPosUp, isPosLeft);
    }

    /**
     * 使小时颗粒度的表在该位置停留60S
     *
     * @param resultCallBack
     * @param isPosUp
     * @param isPosLeft
     */
    public static void setHourMoveOne(ResultCallBack resultCallBack, boolean isPosUp, int isPosLeft) {
        // isPosLeft is an int here, while setHourMoveAlways takes a boolean. The Always and One
        // calls are not interchangeable at the call site.
        DeviceFeatures.INSTANCE.watchMoveOne(resultCallBack, isPosUp, isPosLeft);
    }

    /**
     * 使小时颗粒度的表一直在一个位置
     *
     * @param resultCallBack
     * @param isPosUp        上下
     * @param isPosLeft      左右
     */
    public static void setMinuteMoveAlways(ResultCallBack resultCallBack, boolean isPosUp, boolean isPosLeft) {
        // This differs from setHourMoveAlways only by routing to watchMoveKeepFlagged; the
        // arguments are the same.
        DeviceFeatures.INSTANCE.watchMoveKeepFlagged(resultCallBack, isPosUp, isPosLeft);
    }

    /**
     * 使小时颗粒度的表在该位置停留1分钟
     *
     * @param resultCallBack
     * @param isPosUp
     * @param isPosLeft
     */
    public static void setMinuteMoveOne(ResultCallBack resultCallBack, boolean isPosUp, int isPosLeft) {
        // This routes to watchMoveOneFlagged. As in setHourMoveOne, isPosLeft is an int, unlike
        // the boolean in the Always variants.
        DeviceFeatures.INSTANCE.watchMoveOneFlagged(resultCallBack, isPosUp, isPosLeft);
    }

    /**
     * 发送音乐
     *
     * @param isPlaying true，播放；false，暂停
     * @param name      歌名
     */
    public static void sendSongName(boolean isPlaying, String name) {
        // This takes no callback, so the caller receives no result for the send.
        DeviceFeatures.INSTANCE.sendSongName(isPlaying, name);
    }

    /**
     * 设置图片
     *
     * @param resultCallBack 接口回调
     * @param macAddress     设备MAC
     */
    public static void setPhoto(ResultCallBack resultCallBack, String macAddress) {
        DeviceFeatures.INSTANCE.sendPhoto(resultCallBack, macAddress);
    }

    /**
     * 获取设备显示屏的关键属性
     *
     * @param resultCallBack 接口回调[ObjectReturn<PhotoInfoData>]
     */
    private static void getPhotoAttribute(ResultCallBack resultCallBack) {
        DeviceFeatures.INSTANCE.queryPhotoAttribute(resultCallBack);
    }

    /**
     * 设置照片大小
     *
     * @param resultCallBack 回调接口
     * @param width          宽度
     * @param height         高度
     * @param groupCount     图片总组数
     * @param blocks         对应块信息
     */
    public static void setPhotoAttribute(ResultCallBack resultCallBack, int width, int height, int groupCount, String imageName, String blocks) {
        // imageName sits between groupCount and blocks in the forwarded order, so positional
        // callers must keep that order.
        DeviceFeatures.INSTANCE.setPhotoAttribute(resultCallBack, width, height, groupCount, imageName, blocks);
    }

    /**
     * 发送NFC读取结果，比如门禁卡、公交卡。
     *
     * @param isSuccess 是否成功
     */
    public static void sendNFCDataResult(boolean isSuccess) {
        // This takes no callback, so the outcome of the send is not reported back.
        DeviceFeatures.INSTANCE.sendNfcResult(isSuccess);
    }

    /**
     * 发送SOS结果
     *
     * @param isSuccess 是否成功
     */
    public static void sendSOSResult(boolean isSuccess) {
        // This takes no callback, like sendNFCDataResult.
        DeviceFeatures.INSTANCE.sendSosResult(isSuccess);
    }

    /**
     * 发送透传指令
     *
     * @param resultCallBack 接口回调，返回byte[]
     * @param data           数据
     */
    public static void sendTransparentCommandForCheck(ResultCallBack resultCallBack, byte[] data) {
        // The names cross over: this ForCheck method reaches sendTransparent, while
        // sendTransparentCommandForSet below reaches sendTransparentCheck. Changing either method
        // means checking both.
        TransparentCommands.INSTANCE.sendTransparent(resultCallBack, data);
    }

    /**
     * 透传进行设置指令
     *
     * @param resultCallBack 接口回调
     * @param bytes          数据
     */
    public static void sendTransparentCommandForSet(ResultCallBack resultCallBack, byte[] bytes) {
        // This reaches sendTransparentCheck, not sendTransparent.
        TransparentCommands.INSTANCE.sendTransparentCheck(resultCallBack, bytes);
    }

    /**
     * 打开传感器
     *
     * @param resultCallBack 接口回调
     * @param isOpen
     * @return true，成功；false，失败
     */
    public static boolean openSensor(ResultCallBack resultCallBack, boolean isOpen) {
        // Nothing is sent and no callback is registered unless a link is up. In that case the
        // method returns false. A true result only means the switch command was issued, not that
        // the device has confirmed it.
        if (isConnected()) {
            // The same callback receives the switch result and, when opening, is also registered
            // for sensor data below.
            setSwitchSetting(resultCallBack, SettingType.SWITCH_SENSOR, isOpen);
            // The registry is updated only after the switch command has been issued. A close call
            // stores null, so after (cb, false) the registry no longer holds the callback from an
            // earlier open.
            CallbackRegistry.INSTANCE.setSensor(isOpen ? resultCallBack : null);
            return true;
        }
        return false;
    }

    /**
     * 获取主面显示
     *
     * @param resultCallBack 接口回调[ObjectReturn<PrimarySurfaceData>]
     */
    private static void getPrimarySurfaceDisplay(ResultCallBack resultCallBack) {

    }

    /**
     * 设置主面显示
     *
     * @param resultCallBack
     * @param bytes
     */
    private static void setPrimarySurfaceDisplay(ResultCallBack resultCallBack, byte[] bytes) {

    }

    /**
     * 获取使用习惯
     *
     * @param resultCallBack 接口回调[ObjectReturn<UsageHabitsData>]
     */
    private static void getUsageHabits(ResultCallBack resultCallBack) {
    }

    /**
     * 设置使用习惯
     *
     * @param resultCallBack
     * @param type
     */
    private static void setUsageHabits(ResultCallBack resultCallBack, int type) {
    }

    /**
     * 获取亮屏时长
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>{1,2,3}]
     */
    private static void getBrightScreenTime(ResultCallBack resultCallBack) {
    }

    /**
     * 设置亮屏时长
     *
     * @param resultCallBack
     * @param time
     */
    private static void setBrightScreenTime(ResultCallBack resultCallBack, int time) {
    }

    /**
     * 获取音量大小
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>(0-100)]
     */
    private static void getVolume(ResultCallBack resultCallBack) {
    }

    /**
     * 设置音量大小
     *
     * @param resultCallBack
     * @param Volume
     */
    private static void setVolume(ResultCallBack resultCallBack, int Volume) {
    }

    /**
     * 获取提醒强度
     *
     * @param resultCallBack 接口回调[ObjectReturn<IntegerData>(0-2)]
     */
    private static void getShockStrength(ResultCallBack resultCallBack) {
    }

    /**
     * 获取提醒模式
     *
     * @param resultCallBack 接口回调[ObjectReturn<ShockModeData>]
     */
    private static void getShockMode(ResultCallBack resultCallBack) {
    }

    /**
     * 设置提醒模式
     *
     * @param resultCallBack
     * @param shockIntervalTime
     * @param shockStrength
     */
    private static void setShockMode(ResultCallBack resultCallBack, int shockIntervalTime, int shockStrength) {
    }

    /**
     * 获取显示设置
     *
     * @param resultCallBack 接口回调[ObjectReturn<DeviceDisplayData>]
     */
    private static void getDeviceDisplay(ResultCallBack resultCallBack) {
    }

    private static void getWorkMode(ResultCallBack resultCallBack) {
    }

    private static void setWorkMode(ResultCallBack resultCallBack, int workMode) {
    }

    /**
     * Nordic芯片升级
     */
    public static void updateNordic(ResultCallBack resultCallBack,String dataPath, String seletePath, String bootloaderPath, String softDataPath, String deviceName, String MACAddress, String KERNEL_PATH) {
        // The arguments are the same, with the callback moved from first to last position.
        FirmwareUpdater.INSTANCE.updateNordic(dataPath, seletePath, bootloaderPath, softDataPath, deviceName, MACAddress, KERNEL_PATH,resultCallBack);
    }
    /**
     * 阿波罗芯片升级
     */
    public static void updateApollo(ResultCallBack resultCallBack, String baseDirPath, String firmwarePath, String beforeMac, String[] macs, String buildKey, String currentVersion) {
        // The callback moves to the last position, as in updateNordic.
        FirmwareUpdater.INSTANCE.updateApollo(baseDirPath, firmwarePath, beforeMac, macs,buildKey,currentVersion,resultCallBack);
    }

    /**
     * 设备自定义command
     */
    public static void sendCustomCommand(byte[] custom,boolean encrypt){
        // There is no callback. The bytes are sent as given and the encrypt flag is passed
        // through.
        BluetoothFacade.INSTANCE.sendCustomLeaf(custom,encrypt);
    }

    /**
     * 设置8002回调
     */
    public static void set8002CallBack(ResultCallBack resultCallBack){
        BluetoothFacade.INSTANCE.listen8002(resultCallBack);
    }

    /**
     * 设置8004回调
     */
    public static void set8004CallBack(ResultCallBack resultCallBack){
        BluetoothFacade.INSTANCE.listen8004(resultCallBack);
    }


    /**
     * LCD测试
     */
    public static void testLCD(ResultCallBack resultCallBack, int p) {
        // p is forwarded without checks.
        TestCommands.INSTANCE.lcdTest(resultCallBack,p);
    }

    /**
     * 震动测试，true,开启，false,关闭
     */
    public static void testShock(ResultCallBack resultCallBack, boolean isStart) {
        TestCommands.INSTANCE.shockTest(resultCallBack,isStart);
    }

    /**
     * 手心传感器测试
     */
    public static void testSensor(ResultCallBack resultCallBack) {
        TestCommands.INSTANCE.sensorTest(resultCallBack);
    }

    /**
     * 闪光灯测试，只查询
     */
    public static void testFlash(ResultCallBack resultCallBack) {
        TestCommands.INSTANCE.flashTest(resultCallBack);
    }

    /**
     * 触摸屏测试，分类1,X坐标，2，Y坐标，3：分别开启和关闭
     */
    public static void testTouch(ResultCallBack resultCallBack) {
        // The category is fixed at 3, which the method comment describes as opening and closing
        // separately. Categories 1 and 2 cannot be reached through this method.
        TestCommands.INSTANCE.touchTest(resultCallBack,3);
    }



}
