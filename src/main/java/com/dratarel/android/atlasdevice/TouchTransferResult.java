/*
 * Decodes a device reply to a TouchTransfer by reading, in wire order, a 32-bit flags word, the
 * result and success-count bytes, then a length-prefixed run of value bytes.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class TouchTransferResult {
    public int flags;

    public byte result;
    public byte successCount;
    public byte[] values;

    public static TouchTransferResult decode(FDBinary data) {
        TouchTransferResult result = new TouchTransferResult();
        result.flags = data.getUInt32();
        result.result = data.getUInt8();
        result.successCount = data.getUInt8();
        // Masking makes the count unsigned, so a count byte of 0xC8 reads 200 bytes rather than a
        // negative count.
        result.values = data.getDataArray(data.getUInt8() & 0xff);

        if((result.flags & TouchTransfer.FLAG_GET_SETTINGS) != 0) {
            //Settings data is consumed but not parsed.
            data.getRemainingData();
        }

        return result;
    }
}
