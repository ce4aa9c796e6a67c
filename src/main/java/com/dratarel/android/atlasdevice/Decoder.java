/*
 * Decodes a property list from a packet: a one-byte count, 0 to 255 after masking, then two 32-bit
 * words per entry, a packed key and a value. Entries go into a HashMap, so a repeated key keeps
 * its last value. The low byte of the key word also selects the value's type.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDIEEE754;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Decoder {
    
    private static int strlen(byte[] bytes) {
        for (int index = 0; index < bytes.length; ++index)
            if (bytes[index] == 0)
                return index;
        return bytes.length;
    }
    
    /**
     * If the low byte is 'I' or 'F', the name comes from bytes 1-3; otherwise it uses all four
     * bytes, low first, and each form stops at the first zero byte. For 0x00524849 the low byte is
     * 'I' and the name is HR.
     */
    public static String dictionaryKey(int packed) {
        byte type = (byte)(packed & 0x000000ff);
        if (type == 'I' || type == 'F') {
            byte[] bytes = {(byte)(packed >> 8), (byte)(packed >> 16), (byte)(packed >> 24), 0};
            try {
                return new String(Arrays.copyOfRange(bytes, 0, strlen(bytes)), "UTF-8");
            } catch (Exception error) {
                
            }
        }{
            byte[] bytes = {(byte)packed, (byte)(packed >> 8), (byte)(packed >> 16), (byte)(packed >> 24)};
            try {
                return new String(Arrays.copyOfRange(bytes, 0, strlen(bytes)), "UTF-8");
            } catch (Exception error) {
                return String.format("%02X%02X%02X%02X", bytes[0], bytes[1], bytes[2], bytes[3]);
            }
        }
    }

    /**
     * Type 'F' reinterprets the 32 bits as an IEEE 754 float, and any other type gives an Integer.
     */
    public static Object dictionaryValue(int packed, byte type) {
        if (type == 'F') {
            float floatValue = FDIEEE754.uint32ToFloat(packed);
            return new Float(floatValue);
        } else
            return new Integer(packed);
    }
    
    public static Map<String, Object> decodeProperties(FDBinary packet) {
        Map<String, Object> dictionary = new HashMap<String, Object> ();
        int length = packet.getUInt8() & 0x000000ff;
        for (int index = 0; index < length; ++index) {
            int packed = packet.getUInt32();
            dictionary.put(dictionaryKey(packed), dictionaryValue(packet.getUInt32(), (byte)(packed & 0x000000ff)));
        }
        return dictionary;
    }
    

}
