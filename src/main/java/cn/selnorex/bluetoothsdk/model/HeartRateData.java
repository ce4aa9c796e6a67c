package cn.selnorex.bluetoothsdk.model;

/**
 * One heart-rate record of the band (BluetoothSDK.getHeartRateData).
 */
public class HeartRateData {
    public int id;
    /**
     * Epoch seconds.
     */
    public long timestamp;
    /**
     * Average beats per minute.
     */
    public int avg;

    @Override
    public String toString() {
        return "HeartRateData{id=" + id + ", timestamp=" + timestamp + ", avg=" + avg + '}';
    }
}
