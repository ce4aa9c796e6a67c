/*
 * Holds one heart rate sample: a quality byte, three 16-bit readings, a time set by the decoder
 * and a property map. Two getters read numeric properties by key. serialize writes the time and
 * the four readings but not the map.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

import java.util.Map;

public class HeartRateSample implements FDJSONSerializable {

    public static final String PropertyKeyStepRate = "HSR";
    public static final String PropertyKeyDCLevel  = "DCL";

    public int signalFlagAndQuality;
    public int heartRate;
    public int vo2;
    public int cals;

    public int time;
    public Map<String, Object> properties;

    public int getDCLevel () {
        Number value = (Number) this.properties.get(PropertyKeyDCLevel);
        // A missing key gives 0. A stored value that is not a Number throws ClassCastException,
        // and a null map throws NullPointerException.
        return (value == null) ? 0 : value.intValue();
    }

    public int getStepRate () {
        Number value = (Number) this.properties.get(PropertyKeyStepRate);
        return (value == null) ? 0 : value.intValue();
    }

    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber (this.time, "time");
        serializer.objectNumber (this.signalFlagAndQuality, "signalFlagAndQuality");
        serializer.objectNumber (this.heartRate, "heartRate");
        serializer.objectNumber (this.vo2, "vo2");
        serializer.objectNumber (this.cals, "cals");
        serializer.objectEnd();
    }
}
