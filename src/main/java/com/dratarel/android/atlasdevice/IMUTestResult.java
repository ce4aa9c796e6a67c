/*
 * Reads a test result of three 32-bit words (flags, sample limit and sample count), then exactly
 * one six-value sample. sampleCount does not change how many samples are read. samples is a
 * singleton list, so adding or removing entries throws.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

import java.util.Collections;
import java.util.List;

public class IMUTestResult {
    public int flags;
    public int sampleLimit;
    public int sampleCount;
    public List<IMUSample> samples;

    public static IMUTestResult decode (FDBinary binary) {
        IMUTestResult result = new IMUTestResult();

        result.flags       = binary.getUInt32 ();
        result.sampleLimit = binary.getUInt32 ();
        result.sampleCount = binary.getUInt32 ();

        IMUSample sample = new IMUSample();
        // getUInt16 gives the 16 bits as a signed short, so 0xffff becomes -1.
        sample.ax = binary.getUInt16();
        sample.ay = binary.getUInt16();
        sample.az = binary.getUInt16();
        sample.gx = binary.getUInt16();
        sample.gy = binary.getUInt16();
        sample.gz = binary.getUInt16();

        result.samples = Collections.singletonList(sample);

        return result;
    }
}
