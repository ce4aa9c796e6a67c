/*
 * Reads a 32-bit flags word, then a 16-bit version, from the binary's current position, moving
 * past both.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class HeartRateTestResult {
    public int flags;
    public short version;
    public static HeartRateTestResult decode (FDBinary binary) {
        HeartRateTestResult result = new HeartRateTestResult();

        result.flags   = binary.getUInt32();
        result.version = binary.getUInt16();

        return result;
    }
}
