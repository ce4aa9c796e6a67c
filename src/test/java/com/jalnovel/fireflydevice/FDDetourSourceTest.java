/*
 * Cuts a 300-byte payload into packets of at most 20 bytes and checks the framing. Each packet
 * starts with a sequence byte counting from 0, and the first then carries the length little-endian
 * (0x2C, 0x01 is 300) ahead of the data. Dropping the sequence bytes leaves 302 bytes, the length
 * plus the payload, and an exhausted source keeps returning empty lists.
 */
package com.jalnovel.fireflydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class FDDetourSourceTest {

    @Test
    public void splitsLengthPrefixedPayloadIntoSequencedPackets() {
        List<Byte> payload = new ArrayList<>();
        for (int i = 0; i < 300; i++) payload.add((byte) i);
        FDDetourSource source = new FDDetourSource(20, payload);

        List<Byte> first = source.next();
        assertEquals(20, first.size());
        assertEquals(Arrays.asList((byte) 0, (byte) 0x2C, (byte) 0x01), first.subList(0, 3));

        List<Byte> joined = new ArrayList<>(first.subList(1, first.size()));
        int sequence = 1;
        for (List<Byte> packet = source.next(); !packet.isEmpty(); packet = source.next()) {
            assertTrue(packet.size() <= 20);
            assertEquals((byte) sequence++, (byte) packet.get(0));
            joined.addAll(packet.subList(1, packet.size()));
        }
        assertEquals(302, joined.size());
        assertEquals(payload, joined.subList(2, joined.size()));
        assertTrue(source.next().isEmpty());
    }
}
