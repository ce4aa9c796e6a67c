/*
 * Holds one activity test result. `decode` reads flags, duration, type, repetitions and weight in
 * that fixed order from the caller's cursor, advancing it past those bytes.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class ActivityTestResult {

    public byte flags;
    public int duration;
    public int type;
    public int repetitions;
    public float weight;

    public static ActivityTestResult decode(FDBinary binary) {
        ActivityTestResult r = new ActivityTestResult();
        r.flags = binary.getUInt8();
        r.duration = binary.getUInt32();
        r.type = binary.getUInt32();
        r.repetitions = binary.getUInt32();
        r.weight = binary.getFloat32();
        return r;
    }
}
