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

    /**
     * The wire order is fixed: six 32-bit integers, then a 32-bit float. Reordering these reads
     * misassigns every later field. A value of 2^31 or more ends up negative as an int.
     */
    public static UITestResult decode(FDBinary data) {
        UITestResult result = new UITestResult();
        result.flags = (int)data.getUInt32();
        result.heartUpdates = (int)data.getUInt32();
        result.heartRate = (int)data.getUInt32();
        result.activity = (int)data.getUInt32();
        result.repetitions = (int)data.getUInt32();
        result.repetitionsCorrection = (int)data.getUInt32();
        result.weight = data.getFloat32();

        return result;
    }
}
