/*
 * Pull-task decoder for assertion records in a shorter layout than `AssertionFailure.decode`
 * expects. Each record has a leading byte that is ignored, then file, line, condition and count.
 * No first or last times are read, so those fields stay 0.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDPullTask;

import java.util.ArrayList;
import java.util.List;

public class AssertionFailureDecoder implements FDPullTask.Decoder {


    @Override
    public Object decode(int type, byte[] data, byte[] meta) {
        List<AssertionFailure> assertions = new ArrayList<>();

        FDBinary binary = new FDBinary(data);
        while (binary.getRemainingLength() > 0) {
            AssertionFailure ce = new AssertionFailure();
            binary.getUInt8();
            ce.file = binary.getString8();
            ce.line = binary.getUInt32();
            ce.condition = binary.getString8();
            ce.count = binary.getUInt32();
            assertions.add(ce);
        }
        return assertions;
    }
}
