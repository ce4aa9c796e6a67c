/*
 * Lets a type write itself through FDJSONSerializer.value.
 */
package com.jalnovel.fireflydevice;

public interface FDJSONSerializable {
    void serialize(FDJSONSerializer serializer);
}
