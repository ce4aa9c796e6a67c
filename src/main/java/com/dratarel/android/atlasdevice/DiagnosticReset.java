/*
 * Holds one decoded reset diagnostic record and writes it as a JSON object under three names.
 * These are the decode-side transferTime in seconds and the record's 32-bit time and reason words.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

public class DiagnosticReset implements FDJSONSerializable {
    public int transferTime;
    public int time;
    public int reason;

    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectValue (this.transferTime, "transferTime");
        serializer.objectNumber (this.time, "time");
        serializer.objectValue  (this.reason, "reason");
        serializer.objectEnd();
    }
}
