package cn.selnorex.bluetoothsdk.model;

/**
 * The weather of one day (BluetoothSDK.sendWeather), temperatures in degrees Celsius.
 */
public class WeatherData {
    public int current;
    public int min;
    public int max;
    /**
     * SettingType.WEATHER_*
     */
    public int type;

    public WeatherData(int current, int min, int max, int type) {
        this.current = current;
        this.min = min;
        this.max = max;
        this.type = type;
    }
}
