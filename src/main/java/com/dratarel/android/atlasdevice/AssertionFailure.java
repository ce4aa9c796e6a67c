/*
 * Holds one recorded assertion failure and parses a buffer of them. `decode` skips a leading
 * 32-bit value, then reads records until the buffer is exhausted. Each record is a length-prefixed
 * UTF-8 file name, a line number, a length-prefixed condition, a count, and first and last times.
 * `serialize` writes all six fields as one JSON object.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

import java.util.ArrayList;
import java.util.List;

public class AssertionFailure implements FDJSONSerializable {
    public String file;
    public int line;
    public String condition;
    /**
     * These fields are package-private, so only code in this package, such as the decoders, sets
     * them.
     */
    int count;
    int firstTime;
    int lastTime;


    public static List<AssertionFailure> decode(FDBinary binary) {
        // The leading four bytes are discarded so the loop starts at the first record.
        binary.getUInt32();
        List<AssertionFailure> assertions = new ArrayList<>();
        while (binary.getRemainingLength() > 0) {
            AssertionFailure assertion = new AssertionFailure();
            // The length prefix is one unsigned byte, so a string holds at most 255 bytes. For
            // example, 0xC8 gives 200.
            int length = binary.getUInt8() & 0xff;
            try {
                byte data[] = binary.getDataArray(length);
                assertion.file = new String(data, "UTF-8");
            } catch (Exception ex) {
                // A failed read or conversion is rethrown unchecked, which aborts the entire list.
                throw new RuntimeException(ex);
            }
            assertion.line = binary.getUInt32();
            length = binary.getUInt8() & 0xff;
            try {
                byte data[] = binary.getDataArray(length);
                assertion.condition = new String(data, "UTF-8");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            assertion.count = binary.getUInt32();
            assertion.firstTime = binary.getUInt32();
            assertion.lastTime = binary.getUInt32();
            assertions.add(assertion);
        }
        return assertions;
    }


    @Override
    public void serialize(FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectValue(file, "file");
        serializer.objectNumber(line, "line");
        serializer.objectValue(condition, "condition");
        serializer.objectNumber(count, "count");
        serializer.objectNumber(firstTime, "firstTime");
        serializer.objectNumber(lastTime, "lastTime");
        serializer.objectEnd();
    }
}
