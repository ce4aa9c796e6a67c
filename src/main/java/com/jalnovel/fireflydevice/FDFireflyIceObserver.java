package com.jalnovel.fireflydevice;

/**
 * Replies to the FireflyIce commands of FDFireflyIceCoder, as the coder decodes them.
 */
public interface FDFireflyIceObserver {
    void fireflyIcePing(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, byte[] data);

    void fireflyIceVersion(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDFireflyIceVersion version);

    void fireflyIceLock(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDFireflyIceLock lock);

    /**
     * binary is past the code: a present byte (0 when no record is left), then the record's
     * 8-byte header (32-bit id, 32-bit storage type), a 32-bit length and the record data.
     */
    void fireflyIceSync(FDFireflyIce fireflyIce, FDFireflyIceChannel channel, FDBinary binary);
}
