/*
 * Writes an anonymous activity as a JSON object with the shared header fields and its properties
 * map. `predictedProperties` is omitted because the anonymous decoder never fills it.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializer;

public class AnonymousActivityInstance extends ActivityInstance {


    @Override
    public void serialize(FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber(sessionUID, "sessionUID");
        serializer.objectNumber(activityUID, "activityUID");
        serializer.objectNumber(start, "start");
        serializer.objectNumber(end, "end");
        serializer.objectValue(properties, "properties");
        serializer.objectEnd();
    }
}
