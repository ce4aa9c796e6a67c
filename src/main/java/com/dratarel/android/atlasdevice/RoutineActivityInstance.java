/*
 * Writes the inherited activity fields plus routineUID and activityIndex as one JSON object.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializer;

/**
 * Activity instance with the routine it belongs to and its index in that routine.
 */
public class RoutineActivityInstance extends ActivityInstance {
    public int routineUID;
    public int activityIndex;

    /**
     * super.serialize is not called, so a field added to the parent reaches this output only if it
     * is also listed here.
     */
    @Override
    public void serialize(FDJSONSerializer json) {
        json.objectBegin();
        json.objectNumber(sessionUID, "sessionUID");
        json.objectNumber(activityUID, "activityUID");
        json.objectNumber(start, "start");
        json.objectNumber(end, "end");
        json.objectValue(properties, "properties");
        json.objectNumber(routineUID, "routineUID");
        json.objectNumber(activityIndex, "activityIndex");
        json.objectValue(predictedProperties, "predictedProperties");
        json.objectEnd();
    }
}
