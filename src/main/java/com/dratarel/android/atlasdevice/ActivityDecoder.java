/*
 * Turns a pulled byte buffer into a list of activity records. `decode` loops while bytes remain.
 * Each pass reads a one-byte type tag and hands the shared `FDBinary` cursor to the matching
 * reader, which consumes that record's fields in a fixed order. Because every reader advances the
 * same cursor, each one must consume exactly its record's bytes, or every later record is read out
 * of alignment. Empty data yields an empty list.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDPullTask;

import java.util.ArrayList;
import java.util.List;

public class ActivityDecoder implements FDPullTask.Decoder {

    /**
     * V0 routine records have the current routine layout without the trailing predicted
     * properties. `predictedProperties` therefore stays null, and among the getters in
     * `ActivityInstance` only `getLap`, `getElapsed` and `getCalories` check for that.
     */
    public RoutineActivityInstance decodeActivityRoutineV0(FDBinary binary) {
        RoutineActivityInstance routineActivity = new RoutineActivityInstance();
        routineActivity.sessionUID = binary.getUInt32();
        routineActivity.activityUID = binary.getUInt32();
        routineActivity.start = binary.getUInt32();
        routineActivity.end = binary.getUInt32();
        // The property block's length is decided by the property decoder, so `routineUID` is read
        // from wherever that decoder leaves the cursor.
        routineActivity.properties = Decoder.decodeProperties(binary);
        routineActivity.routineUID = binary.getUInt32();
        routineActivity.activityIndex = binary.getUInt32();

        return routineActivity;
    }


    public RoutineActivityInstance decodeActivityRoutine(FDBinary binary) {
        RoutineActivityInstance routineActivity = new RoutineActivityInstance();
        routineActivity.sessionUID = binary.getUInt32();
        routineActivity.activityUID = binary.getUInt32();
        routineActivity.start = binary.getUInt32();
        routineActivity.end = binary.getUInt32();
        routineActivity.properties = Decoder.decodeProperties(binary);
        routineActivity.routineUID = binary.getUInt32();
        routineActivity.activityIndex = binary.getUInt32();
        routineActivity.predictedProperties = Decoder.decodeProperties(binary);

        return routineActivity;
    }

    /**
     * Freestyle records carry a predicted activity UID and predicted properties in place of the
     * routine UID and activity index.
     */
    public FreestyleActivityInstance decodeActivityFreestyle(FDBinary binary) {
        FreestyleActivityInstance freestyleActivity = new FreestyleActivityInstance();
        freestyleActivity.sessionUID = binary.getUInt32();
        freestyleActivity.activityUID = binary.getUInt32();
        freestyleActivity.start = binary.getUInt32();
        freestyleActivity.end = binary.getUInt32();
        freestyleActivity.properties = Decoder.decodeProperties(binary);
        freestyleActivity.predictedActivityUID = binary.getUInt32();
        freestyleActivity.predictedProperties = Decoder.decodeProperties(binary);

        return freestyleActivity;
    }

    /**
     * Anonymous records hold only the shared header and properties, so `predictedProperties` is
     * left null.
     */
    public AnonymousActivityInstance decodeActivityAnonymous(FDBinary binary) {
        AnonymousActivityInstance anonymousActivity = new AnonymousActivityInstance();
        anonymousActivity.sessionUID = binary.getUInt32();
        anonymousActivity.activityUID = binary.getUInt32();
        anonymousActivity.start = binary.getUInt32();
        anonymousActivity.end = binary.getUInt32();
        anonymousActivity.properties = Decoder.decodeProperties(binary);

        return anonymousActivity;
    }


    @Override
    public Object decode(int type, byte[] data, byte[] meta) {
        List<ActivityInstance> records = new ArrayList<>();

        FDBinary binary = new FDBinary(data);
        while (binary.getRemainingLength() > 0) {
            // The mask makes the tag unsigned so it can match the constants. For example, byte
            // 0x80 reads as -128 and becomes 128.
            int recordType = binary.getUInt8() & 0xff;
            switch (recordType) {
                case Control.RECORD_ACTIVITY_ROUTINE_V0_TYPE:
                    records.add(decodeActivityRoutineV0(binary));
                    break;
                case Control.RECORD_ACTIVITY_FREESTYLE_TYPE:
                    records.add(decodeActivityFreestyle(binary));
                    break;
                case Control.RECORD_ACTIVITY_ROUTINE_TYPE:
                    records.add(decodeActivityRoutine(binary));
                    break;
                case Control.RECORD_ACTIVITY_ANONYMOUS_TYPE:
                    records.add(decodeActivityAnonymous(binary));
                    break;
                default:
                    // Any unknown tag aborts the whole buffer, and records already decoded in this
                    // call are discarded with it.
                    throw new RuntimeException("invalid activity record");
            }
        }

        // The result is returned as `Object` to satisfy the interface; callers receive an
        // `ArrayList` of `ActivityInstance`.
        return records;
    }

}
