package com.jalnovel.fireflydevice;

/**
 * IEEE 754 bit patterns: single precision, and the half precision (1 sign, 5 exponent, 10 mantissa
 * bits) that FDBinary's float16 values use.
 */
public class FDIEEE754 {

    public static float uint32ToFloat(int bits) {
        return Float.intBitsToFloat(bits);
    }

    public static float uint16ToFloat(int bits) {
        int exponent = (bits >> 10) & 0x1f;
        int mantissa = bits & 0x3ff;
        float value;
        if (exponent == 0) {
            value = mantissa * 0x1p-24f;
        } else if (exponent == 31) {
            value = (mantissa == 0) ? Float.POSITIVE_INFINITY : Float.NaN;
        } else {
            value = Math.scalb(1 + mantissa / 1024f, exponent - 15);
        }
        return ((bits & 0x8000) != 0) ? -value : value;
    }

    /**
     * Rounds to the nearest half-precision value; magnitudes from 65520 up become infinity. A
     * mantissa that rounds up to 1024 carries into the exponent.
     */
    public static int floatToUint16(float value) {
        int sign = (Float.floatToIntBits(value) >>> 16) & 0x8000;
        float magnitude = Math.abs(value);
        if (Float.isNaN(value)) {
            return sign | 0x7e00;
        }
        if (magnitude >= 65520f) {
            return sign | 0x7c00;
        }
        if (magnitude < 0x1p-14f) {
            return sign | Math.round(magnitude * 0x1p24f);
        }
        int exponent = Math.getExponent(magnitude);
        int mantissa = Math.round((Math.scalb(magnitude, -exponent) - 1) * 1024);
        return sign | (((exponent + 15) << 10) + mantissa);
    }
}
