/*
 * Writes an activity instance as a JSON object. It holds the inherited session, activity, start,
 * end and properties fields, then predictedActivityUID, the one field this class adds, then
 * predictedProperties. Keys appear in the order of the serializer calls.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializer;

public class FreestyleActivityInstance extends ActivityInstance {
    public int predictedActivityUID;

    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber (this.sessionUID, "sessionUID");
        serializer.objectNumber (this.activityUID, "activityUID");
        serializer.objectNumber (this.start, "start");
        serializer.objectNumber (this.end, "end");
        serializer.objectValue  (this.properties, "properties");
        serializer.objectNumber (this.predictedActivityUID, "predictedActivityUID");
        serializer.objectValue  (this.predictedProperties, "predictedProperties");
        serializer.objectEnd();
    }
}
