package com.jalnovel.fireflydevice;

/**
 * A link to one device. Each send carries one whole message, whose first byte is its command
 * code; the device's replies come back through FDFireflyIceCoder.fireflyIceChannelPacket.
 */
public interface FDFireflyIceChannel {
    void fireflyIceChannelSend(byte[] data);

    String getName();
}
