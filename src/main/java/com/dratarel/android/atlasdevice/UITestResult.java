/*
 * Decodes a UI test report from the device: six 32-bit integers then a 32-bit float, read in the
 * field order shown, which must match the order the bytes arrive in.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class UITestResult {
    public int flags;
    public int heartUpdates;
    public int heartRate;
    public int activity;
    public int repetitions;
    public int repetitionsCorrection;
    public float weight;

    public static UITestResult decode(FDBinary data) {
        UITestResult result = new UITestResult();
        result.flags = data.getUInt32();
        result.heartUpdates = data.getUInt32();
        result.heartRate = data.getUInt32();
        result.activity = data.getUInt32();
        result.repetitions = data.getUInt32();
        result.repetitionsCorrection = data.getUInt32();
        result.weight = data.getFloat32();

        return result;
    }
}
