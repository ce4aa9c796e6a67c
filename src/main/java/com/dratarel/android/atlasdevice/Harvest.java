/*
 * Holds one harvest block as HarvestDecoder builds it: four 32-bit header words and the samples
 * that followed them. ordinal is the ordinal of the first sample, and each later sample counts up
 * by one from it. serialize writes the header fields and then the list.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

import java.util.List;

public class Harvest implements FDJSONSerializable {
    public int sessionUID;
    public int routineUID;
    public int start;
    public int ordinal;
    public List<HarvestSample> samples;

    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber (this.sessionUID, "sessionUID");
        serializer.objectNumber (this.routineUID, "routineUID");
        serializer.objectNumber (this.start, "start");
        serializer.objectNumber (this.ordinal, "ordinal");
        serializer.objectValue  (this.samples, "samples");
        serializer.objectEnd();
    }
}
