/*
 * Declares every request the SDK can put to the Bluetooth layer for a band, with the band
 * addressed by its MAC string: connection control, listener registration, and one method per band
 * command. Most request methods take an IBluetoothResultCallback. They end in either a deviceType
 * int or a retryCount int before the address, so a caller must pass whichever the signature asks
 * for. Four register methods hand in IListenDeviceDataCallback listeners for data the band sends
 * unasked. The interface holds no state, and its signatures alone enforce no call order.
 */
package cn.selnorex.bluetooth.interfaces;

import cn.selnorex.bluetooth.BluetoothVar;
import cn.selnorex.bluetooth.mode.ReminderBT;
import cn.selnorex.bluetooth.mode.WeatherBT;

import java.util.List;

/**
 * The calls the SDK makes on the Bluetooth layer (MBluetooth). Requests answer through their
 * IBluetoothResultCallback; the values the band answered are then in getBluetoothVarByMAC.
 */
public interface PMBluetoothCall {

    /**
     * Takes no address and no callback, so its outcome is not reported through this interface.
     */
    void startService();

    /**
     * Takes the address and four independent flags but no callback, so whether the link came up
     * has to be checked through isConnect.
     */
    void connect(String address, boolean autoConnect, boolean needPairing, boolean sendBindCommand, boolean bind);

    void disConnect(String address);

    /**
     * A synchronous boolean query, and the only connection-state read in the interface.
     */
    boolean isConnect(String address);

    /**
     * Keyed by the same MAC string the requests take, so the address handed to onSuccess(address)
     * can be used directly to look up the answered values.
     */
    BluetoothVar getBluetoothVarByMAC(String address);

    /**
     * Each of the four registrations takes one listener and no address, so by its signature a
     * listener is not scoped to a single band.
     */
    void registerTransparentPassage(IListenDeviceDataCallback callback);

    void register8002CallBack(IListenDeviceDataCallback callback);

    void register8004CallBack(IListenDeviceDataCallback callback);

    void registerDeviceEventCallBack(IListenDeviceDataCallback callback);

    /**
     * Caller-built bytes go out with no IBluetoothResultCallback, so this call reports neither
     * success nor failure.
     */
    void sendCustomLeaf(byte[] data, boolean isWrite, int deviceType, String address);

    void clearSendCommand(String address);

    /**
     * Methods like this one end in deviceType and carry no retry count. Those ending in
     * retryCount, such as bindStart, pass the number of retries for the request explicitly.
     */
    void getWatchID(IBluetoothResultCallback callback, int deviceType, String address);

    void getDeviceVersion(IBluetoothResultCallback callback, int deviceType, String address);

    void getDateTime(IBluetoothResultCallback callback, int deviceType, String address);

    /**
     * Takes thirteen plain ints before deviceType: the date and time down to msecond, then symbol,
     * zoneHour, zoneMinute and ampm. No range is checked at this level.
     */
    void setDateTime(IBluetoothResultCallback callback, int year, int month, int day, int hour, int minute, int second, int msecond, int symbol, int zoneHour, int zoneMinute, int ampm, int deviceType, String address);

    void getTimeSurfaceSetting(IBluetoothResultCallback callback, int deviceType, String address);

    void setTimeSurfaceSetting(IBluetoothResultCallback callback, int dateFormat, int timeFormat, int batteryShow, int lunarFormat, int screenFormat, int backgroundStyle, int sportDataShow, int usernameFormat, int deviceType, String address);

    void getScreenBrightness(IBluetoothResultCallback callback, int deviceType, String address);

    void setScreenBrightness(IBluetoothResultCallback callback, int screenBrightness, int deviceType, String address);

    void getBatteryPower(IBluetoothResultCallback callback, int deviceType, String address);

    void getLanguage(IBluetoothResultCallback callback, int deviceType, String address);

    void setLanguage(IBluetoothResultCallback callback, String language, int deviceType, String address);

    void getUnit(IBluetoothResultCallback callback, int deviceType, String address);

    void setUnit(IBluetoothResultCallback callback, int unit, int deviceType, String address);

    void restoreFactory(IBluetoothResultCallback callback, int deviceType, String address);

    /**
     * Comes in three overloads. The first and third take an array of addresses, so one call can
     * target several bands. The second targets a single address and carries three byte arrays,
     * each paired with a sector-count byte.
     */
    void enterUpdateMode(IBluetoothResultCallback callback, int deviceType, String[] addresses);

    void enterUpdateMode(IBluetoothResultCallback callback, byte[] first, byte firstSectors, byte[] second, byte secondSectors, byte[] third, byte thirdSectors, int deviceType, String address);

    void enterUpdateMode(IBluetoothResultCallback callback, byte[] image, int deviceType, String[] addresses);

    /**
     * Each packet carries its own index and check bytes. Nothing in these signatures orders
     * enterUpdateMode, sendFirmwarePacket and endFirmwareUpdate, so the caller must issue them in
     * sequence.
     */
    void sendFirmwarePacket(IBluetoothResultCallback callback, int index, byte[] data, byte[] check, int retryCount, String address);

    /**
     * Takes a size int and a check array rather than packet data.
     */
    void endFirmwareUpdate(IBluetoothResultCallback callback, int size, byte[] check, int retryCount, String address);

    void setShockStrength(IBluetoothResultCallback callback, int shockStrength, int deviceType, String address);

    /**
     * The only request taking a callback that has neither deviceType nor retryCount.
     */
    void controlDevice(IBluetoothResultCallback callback, int type, int accept, String address);

    void getSpecificApplicationUnit(IBluetoothResultCallback callback, int deviceType, String address);

    void setSpecificApplicationUnit(IBluetoothResultCallback callback, int applicationType, int unitType, int unitValue, int deviceType, String address);

    void bindStart(IBluetoothResultCallback callback, int retryCount, String address);

    void bindEnd(IBluetoothResultCallback callback, int retryCount, String address);

    void getUserInfo(IBluetoothResultCallback callback, int retryCount, String address);

    void setUserInfo(IBluetoothResultCallback callback, int sex, int age, int height, int weight, int retryCount, String address);

    void getGoal(IBluetoothResultCallback callback, int deviceType, String address);

    void setGoal(IBluetoothResultCallback callback, int type, int value, int deviceType, String address);

    void getSportSleepMode(IBluetoothResultCallback callback, int deviceType, String address);

    /**
     * getAllDataTypeCount, getHeartRateCount and getReminderCount take no count, while the data
     * getters take a count int. This interface does not tie the two together.
     */
    void getAllDataTypeCount(IBluetoothResultCallback callback, int deviceType, String address);

    void getSportData(IBluetoothResultCallback callback, int count, int deviceType, String address);

    void deleteSportData(IBluetoothResultCallback callback, int deviceType, String address);

    void getSleepData(IBluetoothResultCallback callback, int count, int deviceType, String address);

    void deleteSleepData(IBluetoothResultCallback callback, int deviceType, String address);

    void getAutoSleep(IBluetoothResultCallback callback, int deviceType, String address);

    void setAutoSleep(IBluetoothResultCallback callback, int bedHour, int bedMin, int awakeHour, int awakeMin, int cycle, int deviceType, String address);

    void getHeartRateCount(IBluetoothResultCallback callback, int deviceType, String address);

    void getHeartRateData(IBluetoothResultCallback callback, int count, int deviceType, String address);

    void deleteHeartRateData(IBluetoothResultCallback callback, int deviceType, String address);

    void getAutoHeartRateFrequency(IBluetoothResultCallback callback, int deviceType, String address);

    void setAutoHeartRateFrequency(IBluetoothResultCallback callback, int frequency, int deviceType, String address);

    void getHeartRateAlarmThreshold(IBluetoothResultCallback callback, int deviceType, String address);

    void setHeartRateAlarmThreshold(IBluetoothResultCallback callback, int autoTrackSwitch, int maxValue, int minValue, int deviceType, String address);

    void getInactivityAlert(IBluetoothResultCallback callback, int deviceType, String address);

    void setInactivityAlert(IBluetoothResultCallback callback, int enable, int cycle, int interval, int startHour, int startMin, int endHour, int endMin, int step, int deviceType, String address);

    void getCaloriesType(IBluetoothResultCallback callback, int deviceType, String address);

    /**
     * A boolean here, where most settings take int values.
     */
    void setCaloriesType(IBluetoothResultCallback callback, boolean activeOnly, int deviceType, String address);

    void getSwitchSetting(IBluetoothResultCallback callback, int retryCount, String address);

    void setSwitchSetting(IBluetoothResultCallback callback, int index, boolean on, int retryCount, String address);

    void getReminderCount(IBluetoothResultCallback callback, int retryCount, String address);

    void getReminder(IBluetoothResultCallback callback, int count, int retryCount, String address);

    void getReminderExDate(IBluetoothResultCallback callback, int count, int retryCount, String address);

    void getReminderExShock(IBluetoothResultCallback callback, int count, int retryCount, String address);

    void getReminderExDateShock(IBluetoothResultCallback callback, int count, int retryCount, String address);

    /**
     * Takes two ReminderBT objects, old and reminder, alongside the action and protocol ints.
     */
    void setReminder(IBluetoothResultCallback callback, int action, ReminderBT old, ReminderBT reminder, int protocol, int retryCount, String address);

    void watchMoveKeep(IBluetoothResultCallback callback, boolean flagged, boolean cleanUp, int type, int retryCount, String address);

    void watchMoveOne(IBluetoothResultCallback callback, boolean flagged, boolean isKm, int notKeep, int retryCount, String address);

    /**
     * sendSongName, sendNFCDataResult and sendSOSResult take no callback, so the caller gets no
     * onSuccess or onFail for them.
     */
    void sendSongName(boolean isPlaying, String songName, int retryCount, String address);

    void sendOTAPhoto(IBluetoothResultCallback callback, int length, byte[] index, byte[] data, byte[] check, int retryCount, String address);

    void getPhotoAttribute(IBluetoothResultCallback callback, int retryCount, String address);

    /**
     * Photo geometry goes in as width, height and groupCount ints, and name and blocks as strings.
     */
    void setPhotoAttribute(IBluetoothResultCallback callback, int width, int height, int groupCount, String name, String blocks, int retryCount, String address);

    void sendNFCDataResult(int result, int retryCount, String address);

    void sendSOSResult(int result, int retryCount, String address);

    void sendCheckTransparentCommand(IBluetoothResultCallback callback, byte[] data, int retryCount, String address);

    /**
     * The notification senders take their text as Java Strings, so any byte encoding for the band
     * happens in the implementing class.
     */
    void sendIncomeCall(IBluetoothResultCallback callback, String number, int retryCount, String address);

    void sendOffHook(IBluetoothResultCallback callback, int retryCount, String address);

    void sendMissCall(IBluetoothResultCallback callback, String number, int count, int retryCount, String address);

    void sendSMS(IBluetoothResultCallback callback, String number, String content, int time, int count, int retryCount, String address);

    void sendSocial(IBluetoothResultCallback callback, String name, String content, int time, int type, int count, int retryCount, String address);

    void sendEmailCount(IBluetoothResultCallback callback, int count, int retryCount, String address);

    void sendCalendar(IBluetoothResultCallback callback, String title, int time, int type, int retryCount, String address);

    void sendCalendarCount(IBluetoothResultCallback callback, int count, int retryCount, String address);

    void sendMessagePushEx(IBluetoothResultCallback callback, String title, String content, int time, int type, int category, int retryCount, String address);

    /**
     * Sends a whole list of WeatherBT entries with a single city string, so one call covers every
     * entry for that city.
     */
    void sendWeather(IBluetoothResultCallback callback, List<WeatherBT> weathers, String city, int retryCount, String address);

    /**
     * The five test calls close the interface: testLCD and testTouch take an int value, testShock
     * a boolean, and testFlash and testSensor nothing beyond retryCount and address.
     */
    void testFlash(IBluetoothResultCallback callback, int retryCount, String address);

    void testLCD(IBluetoothResultCallback callback, int value, int retryCount, String address);

    void testSensor(IBluetoothResultCallback callback, int retryCount, String address);

    void testShock(IBluetoothResultCallback callback, boolean on, int retryCount, String address);

    void testTouch(IBluetoothResultCallback callback, int value, int retryCount, String address);
}
