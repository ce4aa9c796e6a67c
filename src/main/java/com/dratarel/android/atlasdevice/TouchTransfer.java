/*
 * Describes one register transfer to the device: an operation code, a start address, a byte count
 * and the value bytes that operation needs. Static factories build each kind, filling only the
 * array that matches the operation, and modify fills set, clear and toggle together. The FLAG_
 * constants are single bits meant to be combined, and TouchTransferResult tests its decoded flags
 * against them.
 */
package com.dratarel.android.atlasdevice;

public class TouchTransfer {
    public static final int ResultSuccess = 0;

    public static final int OperationRead = 0;
    public static final int OperationWrite = 1;
    public static final int OperationSet = 2;
    public static final int OperationClear = 3;
    public static final int OperationToggle = 4;
    public static final int OperationModify = 5;

    /**
     * Each flag is a distinct power of two, so several combine with OR without overlap, e.g.
     * FLAG_ENABLE | FLAG_STREAMING_MODE is 6.
     */
    public static final int FLAG_DISABLE           = 1;
    public static final int FLAG_ENABLE            = 2;
    public static final int FLAG_STREAMING_MODE    = 4;
    public static final int FLAG_NORMAL_MODE       = 8;
    public static final int FLAG_POLL_CHANNELS     = 16;
    public static final int FLAG_FAULT             = 32;
    public static final int FLAG_USE_SETTINGS      = 64;
    public static final int FLAG_SAVE_SETTINGS     = 128;
    public static final int FLAG_SETUP             = 256;
    public static final int FLAG_PRODUCT_NUMBER    = 512;
    public static final int FLAG_GET_SETTINGS      = 1024;

    public byte operation;
    public byte address;
    /**
     * Byte count of the transfer: the number of bytes to read for OperationRead, otherwise the
     * length of the value array or arrays.
     */
    public int length;

    /**
     * The factories fill only the array matching operation and leave the rest null, except that
     * modify fills set, clear and toggle.
     */
    public byte[] write;
    public byte[] set;
    public byte[] clear;
    public byte[] toggle;

    public TouchTransfer() {
    }

    //Convenience constructors
    static public TouchTransfer read(byte address) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationRead;
        t.address = address;

        t.length = 1;

        return t;
    }

    static public TouchTransfer write(byte address, byte value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationWrite;
        t.address = address;

        // Single-byte forms wrap the value in a one-element array, so length 1 matches the array
        // size.
        t.length = 1;
        t.write = new byte[] { value };

        return t;
    }

    static public TouchTransfer set(byte address, byte value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationSet;
        t.address = address;

        t.length = 1;
        t.set = new byte[] { value };

        return t;
    }

    static public TouchTransfer clear(byte address, byte value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationClear;
        t.address = address;

        t.length = 1;
        t.clear = new byte[] { value };

        return t;
    }

    static public TouchTransfer toggle(byte address, byte value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationToggle;
        t.address = address;

        t.length = 1;
        t.toggle = new byte[] { value };

        return t;
    }

    //Convenience constructors (multi-byte)
    static public TouchTransfer read(byte address, byte length) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationRead;
        t.address = address;

        // The byte length is sign-extended into the int, so (byte)200 is stored as -56; only 0 to
        // 127 arrive unchanged.
        t.length = length;

        return t;
    }

    static public TouchTransfer write(byte address, byte[] value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationWrite;
        t.address = address;

        t.length = value.length;
        // The caller's array is stored by reference, so changing it afterwards changes this
        // transfer's bytes.
        t.write = value;

        return t;
    }

    static public TouchTransfer set(byte address, byte[] value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationSet;
        t.address = address;

        t.length = value.length;
        t.set = value;

        return t;
    }

    static public TouchTransfer clear(byte address, byte[] value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationClear;
        t.address = address;

        t.length = value.length;
        t.clear = value;

        return t;
    }

    static public TouchTransfer toggle(byte address, byte[] value) {
        TouchTransfer t = new TouchTransfer();
        t.operation = OperationToggle;
        t.address = address;

        t.length = value.length;
        t.toggle = value;

        return t;
    }

    static public TouchTransfer modify(byte address, byte[] set, byte[] clear, byte[] toggle) {
        int l = set.length;
        // All three arrays must share set's length, e.g. a 2-byte set with a 3-byte clear throws;
        // a null array fails with NullPointerException when its length is read.
        if( set.length != l || clear.length != l || toggle.length != l)
            throw new RuntimeException("length mismatch");

        TouchTransfer t = new TouchTransfer();
        t.operation = OperationModify;
        t.address = address;

        t.length = l;
        t.set = set;
        t.clear = clear;
        t.toggle = toggle;

        return t;
    }
}
