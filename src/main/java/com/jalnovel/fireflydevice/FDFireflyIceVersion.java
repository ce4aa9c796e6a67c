package com.jalnovel.fireflydevice;

public class FDFireflyIceVersion {
    /**
     * Bit 0x01: the device has locks (FDFireflyIceCoder.sendLock).
     */
    public int capabilities;
}
