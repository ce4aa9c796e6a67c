/*
 * Splits a byte payload into numbered chunks of at most size bytes: the payload gets a two-byte
 * little-endian length prefix, and each next call returns a sequence byte followed by up to size-1
 * payload bytes, then empty lists once everything is sent.
 */
package com.jalnovel.fireflydevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FDDetourSource {

    int size;
    List<Byte> data;
    int index;
    byte sequenceNumber;

    public FDDetourSource(int size, List<Byte> data) {
        this.size = size;
        this.data = new ArrayList<Byte>();

        int dataSize = data.size();
        Byte[] dataSizeLE = new Byte[]{(byte)dataSize, (byte)(dataSize >> 8)};
        this.data.addAll(Arrays.asList(dataSizeLE));

        this.data.addAll(data);
    }

    public List<Byte> next() {
        if(index >= data.size()) {
            return new ArrayList<Byte>();
        }

        int dataSize = data.size() - index;
        // E.g. size 20 and 30 payload bytes (32 with the prefix): chunk 0 carries 19 bytes and
        // chunk 1 carries 13.
        if(dataSize > size - 1) {
            dataSize = size - 1;
        }

        List<Byte> sendData = new ArrayList<Byte>();

        sendData.add(sequenceNumber);
        sendData.addAll(data.subList(index, index + dataSize));

        index += dataSize;
        ++sequenceNumber;

        return sendData;
    }
}
