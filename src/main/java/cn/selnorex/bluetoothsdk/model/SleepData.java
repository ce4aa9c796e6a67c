package cn.selnorex.bluetoothsdk.model;

/**
 * One night of sleep recorded by the band (BluetoothSDK.getSleepData).
 */
public class SleepData {
    public int id;
    public int type;
    public int flag;
    /**
     * Start of the sleep, epoch seconds.
     */
    public long timeStamp;
    /**
     * Day the sleep started, yyyy-MM-dd.
     */
    public String date;
    /**
     * Minutes from start to end, and the minutes spent in deep sleep, light sleep and awake.
     */
    public int total;
    public int deep;
    public int light;
    public int awake;
    /**
     * How many times the sleeper woke.
     */
    public int awakeTime;
    /**
     * The states in order, "yyyy-MM-dd'T'HH:mm:ss&STATE" joined by commas; STATE is BEGIN, LIGHT,
     * DEEP, AWAKE or END.
     */
    public String detail;

    @Override
    public String toString() {
        return "SleepData{id=" + id + ", date=" + date + ", total=" + total + ", deep=" + deep
                + ", light=" + light + ", awake=" + awake + ", awakeTime=" + awakeTime
                + ", detail=" + detail + '}';
    }
}
