package cn.selnorex.bluetoothsdk.util;

/**
 * Byte helpers for the frames sent to the band.
 */
public class CommandUtil {

    /**
     * The low length bytes of value, little-endian: intToBytes(258, 2) is {2, 1}.
     */
    public static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * The check the band verifies a packet with: CRC-16/CCITT (polynomial 0x1021, start 0xFFFF),
     * two bytes little-endian.
     */
    public static byte[] encode(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return intToBytes(crc & 0xFFFF, 2);
    }
}
