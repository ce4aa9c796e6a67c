package com.jalnovel.fireflydevice;

/**
 * A device lock as the device reports it after a lock command: which lock, the operation asked
 * for, and the name of the channel that holds it now (empty when free).
 */
public class FDFireflyIceLock {
    public enum Identifier {
        Update
    }

    public enum Operation {
        Acquire,
        Release
    }

    public Identifier identifier;
    public Operation operation;
    String owner;

    public String ownerName() {
        return owner;
    }
}
