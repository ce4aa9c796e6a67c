/*
 * Holds one decoded heart rate block: the 32-bit time of its first sample, the step interval and
 * the samples. Sample n carries time plus n times interval. The block is written as a JSON object.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

import java.util.List;

public class HeartRate implements FDJSONSerializable {
    public int time;
    public int interval;
    public List<HeartRateSample> samples;

    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber (this.time, "time");
        serializer.objectNumber (this.interval, "interval");
        serializer.objectValue  (this.samples, "samples");
        serializer.objectEnd();
    }
}
