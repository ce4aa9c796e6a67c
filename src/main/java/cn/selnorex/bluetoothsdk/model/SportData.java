package cn.selnorex.bluetoothsdk.model;

/**
 * One sport record of the band (BluetoothSDK.getSportData).
 */
public class SportData {
    /**
     * Start of the record, epoch seconds.
     */
    public long timestamp;
    public int step;
    /**
     * Minutes.
     */
    public int sportTime;
    /**
     * Small calories.
     */
    public int calories;
    /**
     * Centimetres.
     */
    public int distance;

    @Override
    public String toString() {
        return "SportData{timestamp=" + timestamp + ", step=" + step + ", sportTime=" + sportTime
                + ", calories=" + calories + ", distance=" + distance + '}';
    }
}
