package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * Function :天气设置Bean
 */
public class WeatherBT implements Serializable {

    /**
     * 温度单位 0表示摄氏度，1表示华氏度
     */
    public int unit;
    /**
     * 目前温度
     */
    public int current;
    /**
     * 最低温度
     */
    public int min;
    /**
     * 最高温度
     */
    public int max;
    /**
     * 天气类型 0多云 1阴天 2晴天 3大风 4大雨 5多雪 6暴风雨
     */
    public int type;

    /**
     * 天气设置Bean
     *
     * @param unit    温度单位 0C 1F
     * @param current 目前温度
     * @param min     最低温度
     * @param max     最高温度
     * @param type    天气类型 0多云 1阴天 2晴天 3大风 4大雨 5多雪 6暴风雨
     */
    public WeatherBT(int unit, int current, int min, int max, int type) {
        // Values are stored as given with no range check, so type outside 0..6 or min above max
        // are kept.
        this.unit = unit;
        this.current = current;
        this.min = min;
        this.max = max;
        this.type = type;
    }

    @Override
    public String toString() {
        // Any unit other than 0 prints as Fahrenheit, so a unit of 2 also shows 华氏度.
        return "WeatherBT{" +
                "单位=" + (unit == 0 ? "摄氏度" : "华氏度") +
                ", 目前温度=" + current +
                ", 最低温度=" + min +
                ", 最高温度=" + max +
                ", 天气类型=" + getWeatherType() +
                '}';
    }

    /**
     * A type outside 0..6, such as 7 or -1, maps to 未知 rather than throwing.
     */
    private String getWeatherType() {
        switch (type) {
            case 0:
                return "多云";
            case 1:
                return "阴天";
            case 2:
                return "晴天";
            case 3:
                return "大风";
            case 4:
                return "大雨";
            case 5:
                return "多雪";
            case 6:
                return "暴风雨";
            default:
                return "未知";
        }
    }
}
