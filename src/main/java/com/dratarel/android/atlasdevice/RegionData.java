/*
 * Holds an address, a length and a byte payload read from FDBinary replies. decode reads the
 * payload as length bytes. decodeObjectHashResult reads a 32-bit count followed by that many
 * address and length pairs, each carrying a hash.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

import java.util.ArrayList;
import java.util.List;

public class RegionData
{
    public int address;
    public int length;
    public byte[] data;

    public RegionData() {
    }

    public static RegionData decode(FDBinary binary) {
        RegionData data = new RegionData();
        data.address = binary.getUInt32();
        data.length = binary.getUInt32();
        data.data = binary.getDataArray(data.length);
        return data;
    }

    public static List<RegionData> decodeObjectHashResult(FDBinary binary) {
        List<RegionData> list = new ArrayList<RegionData>();
        int blockCount = binary.getUInt32();
        for(int i = 0 ; i < blockCount ; ++i) {
            RegionData data = new RegionData();
            data.address = binary.getUInt32();
            data.length = binary.getUInt32();
            // The hash is read as 20 bytes, the SHA-1 size, whatever the length field says.
            int hashLen = 20;
            data.data = binary.getDataArray(hashLen);
            list.add(data);
        }
        return list;
    }
}
