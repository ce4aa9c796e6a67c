/*
 * Holds one harvest sample: its running ordinal and six floats. Three come from the first packed
 * word scaled by ACCELEROMETER_SCALE, and three from the second scaled by GYRO_SCALE. serialize
 * writes all seven fields under their own names.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

public class HarvestSample implements FDJSONSerializable {
    public int ordinal;
    public float ax;
    public float ay;
    public float az;
    public float gx;
    public float gy;
    public float gz;
    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber (this.ordinal, "ordinal");
        serializer.objectNumber (this.ax, "ax");
        serializer.objectNumber (this.ay, "ay");
        serializer.objectNumber (this.az, "az");
        serializer.objectNumber (this.gx, "gx");
        serializer.objectNumber (this.gy, "gy");
        serializer.objectNumber (this.gz, "gz");
        serializer.objectEnd();
    }
}
