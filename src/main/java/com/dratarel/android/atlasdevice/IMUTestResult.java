package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

import java.util.Collections;
import java.util.List;

public class IMUTestResult {
    public int flags;
    public int sampleLimit;
    public int sampleCount;
    public List<IMUSample> samples;

    /**
     * Reads three 32-bit header fields, then exactly one six-axis sample. samples always holds a
     * single element and cannot be modified.
     */
    public static IMUTestResult decode (FDBinary binary) {
        IMUTestResult result = new IMUTestResult();

        result.flags       = (int) binary.getUInt32 ();
        result.sampleLimit = (int) binary.getUInt32 ();
        result.sampleCount = (int) binary.getUInt32 ();

        IMUSample sample = new IMUSample();
        // The cast reinterprets the unsigned 16-bit read as signed, so 0xffff becomes -1.
        sample.ax = (short) binary.getUInt16();
        sample.ay = (short) binary.getUInt16();
        sample.az = (short) binary.getUInt16();
        sample.gx = (short) binary.getUInt16();
        sample.gy = (short) binary.getUInt16();
        sample.gz = (short) binary.getUInt16();

        result.samples = Collections.singletonList(sample);

        return result;
    }
}
