/*
 * Keeps the bytes in a growable list with one read position; put calls never move that position
 * and get calls never remove bytes, so a buffer filled by puts can be read back from its start.
 * Values wider than a byte are built from single-byte steps, low byte first, and half and single
 * floats pass through FDIEEE754. Reading past the end throws from the list.
 */
package com.jalnovel.fireflydevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A little-endian byte buffer: the put methods append to the end, the get methods read from the
 * front, each from where the last one stopped.
 */
public class FDBinary {

    List<Byte> buffer;
    /**
     * Starts at 0 and counts the bytes the get methods have consumed; getRemainingLength is the
     * list size minus it.
     */
    int getIndex;

    public FDBinary() {
        buffer = new ArrayList<Byte>();
    }

    public FDBinary(byte[] data) {
        this();
        for (byte b : data) {
            buffer.add(b);
        }
    }

    public static byte[] toByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    public List<Byte> dataValue() {
        // A new list, so a caller changing it leaves this buffer untouched.
        return new ArrayList<Byte>(buffer);
    }

    public int length() {
        return buffer.size();
    }

    public void putUInt8(byte value) {
        buffer.add(value);
    }

    /**
     * Only the low 16 bits are kept, e.g. 0x1234 is written as 0x34 then 0x12.
     */
    void putUInt16(int value) {
        buffer.add((byte) value);
        buffer.add((byte) (value >> 8));
    }

    public void putUInt32(int value) {
        // Low half first, so 0x11223344 becomes the bytes 44 33 22 11.
        putUInt16(value);
        putUInt16(value >> 16);
    }

    public void putFloat16(float value) {
        putUInt16(FDIEEE754.floatToUint16(value));
    }

    public void putFloat32(float value) {
        putUInt32(Float.floatToIntBits(value));
    }

    public void putData(byte[] data) {
        for (byte b : data) {
            buffer.add(b);
        }
    }

    public void putData(List<Byte> data) {
        buffer.addAll(data);
    }

    public int getRemainingLength() {
        return buffer.size() - getIndex;
    }

    public byte getUInt8() {
        return buffer.get(getIndex++);
    }

    public short getUInt16() {
        // Java evaluates the left operand first, so the first byte read is the low one; masking
        // stops sign extension, e.g. bytes 0xFF, 0x01 give 0x01FF.
        return (short) ((getUInt8() & 0xff) | (getUInt8() & 0xff) << 8);
    }

    public int getUInt24() {
        return (getUInt16() & 0xffff) | (getUInt8() & 0xff) << 16;
    }

    public int getUInt32() {
        // The high half needs no mask, because shifting left by 16 pushes its sign-extended bits
        // out of the int.
        return (getUInt16() & 0xffff) | getUInt16() << 16;
    }

    public float getFloat16() {
        return FDIEEE754.uint16ToFloat(getUInt16() & 0xffff);
    }

    public float getFloat32() {
        return FDIEEE754.uint32ToFloat(getUInt32());
    }

    /**
     * 32-bit seconds, then 32-bit microseconds.
     */
    public double getTime64() {
        long seconds = getUInt32() & 0xffffffffL;
        long microseconds = getUInt32() & 0xffffffffL;
        // For example, 5 seconds and 250000 microseconds give 5.25.
        return seconds + microseconds / 1e6;
    }

    public byte[] getDataArray(int length) {
        // The position moves only after the copy, so a length past the end throws with the
        // position unchanged.
        byte[] data = toByteArray(buffer.subList(getIndex, getIndex + length));
        getIndex += length;
        return data;
    }

    public byte[] getRemainingData() {
        return getDataArray(getRemainingLength());
    }

    /**
     * A one-byte length, then that many UTF-8 bytes.
     */
    public String getString8() {
        // The length byte is masked, so strings run from 0 to 255 bytes.
        return new String(getDataArray(getUInt8() & 0xff), StandardCharsets.UTF_8);
    }
}
