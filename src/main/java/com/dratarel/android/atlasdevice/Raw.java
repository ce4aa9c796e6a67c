/*
 * Decodes raw sensor fragments into scaled samples that are appended to values. raw() reads the
 * 24-bit header: if its top bit is set, the fragment is the packed two-sample form handled by
 * raw2, and otherwise the one-sample form handled by raw1. Both end in append, which multiplies
 * the three accelerometer and three gyro readings by the class's scale constants.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

import java.util.ArrayList;
import java.util.List;

public class Raw
{
    public List<Value> values;

    public static final double ACCELEROMETER_SCALE = 0.000122;
    public static final double GYRO_SCALE = 0.0175;

    public Raw() {
        values = new ArrayList<Value>();
    }

    public static class Extract
    {
        public int w, x, y ,z;
    }

    /**
     * Splits a 32-bit word: bits 31-30 give w, and three 10-bit fields at bits 20, 10 and 0 are
     * shifted left 6 into a 16-bit range, so 0x3ff becomes 65472. The mask after >> 30 drops the
     * sign bits that appear when the top bit is set. extract_g uses the same layout.
     */
    public Extract extract_a(int v) {
        Extract value = new Extract();
        value.w = (v >> 30) & 0x03;
        value.x = ((v >> 20) & 0x3ff) << 6;
        value.y = ((v >> 10) & 0x3ff) << 6;
        value.z = ((v >> 0) & 0x3ff) << 6;
        return value;
    }

    public Extract extract_g(int v) {
        Extract value = new Extract();
        value.w = (v >> 30) & 0x03;
        value.x = ((v >> 20) & 0x3ff) << 6;
        value.y = ((v >> 10) & 0x3ff) << 6;
        value.z = ((v >> 0) & 0x3ff) << 6;
        return value;
    }

    public void append(int sample, int activity, int workout, int ax, int ay, int az, int gx, int gy, int gz) {
        Value value = new Value();
        value.sample = sample;
        value.activity = activity;
        value.workout = workout;
        value.ax = ACCELEROMETER_SCALE * ax;
        value.ay = ACCELEROMETER_SCALE * ay;
        value.az = ACCELEROMETER_SCALE * az;
        value.gx = GYRO_SCALE * gx;
        value.gy = GYRO_SCALE * gy;
        value.gz = GYRO_SCALE * gz;
        values.add(value);
    }

    public void raw1(byte[] fragment) {
        FDBinary binary = new FDBinary(fragment);
        int sample = binary.getUInt24();
        int activity = binary.getUInt16();
        int workout = binary.getUInt16();
        int ax = binary.getUInt16();
        int ay = binary.getUInt16();
        int az = binary.getUInt16();
        int gx = binary.getUInt16();
        int gy = binary.getUInt16();
        int gz = binary.getUInt16();
        append(sample, activity, workout, ax, ay, az, gx, gy, gz);
    }

    public void raw2(byte[] fragment) {
        FDBinary binary = new FDBinary(fragment);
        // Clears the format flag, so the sample number comes from the remaining 23 bits.
        int sample = binary.getUInt24() & ~0x800000;
        int activity = binary.getUInt8();
        int a0 = binary.getUInt32();
        int g0 = binary.getUInt32();
        int a1 = binary.getUInt32();
        int g1 = binary.getUInt32();

        Extract a0_ = extract_a(a0);
        Extract g0_ = extract_g(g0);
        Extract a1_ = extract_a(a1);
        Extract g1_ = extract_g(g1);

        // Packs the four 2-bit w fields into one byte: w values 1, 0, 2 and 3 give 1 | 0 | 32 |
        // 192 = 225.
        int workout = a0_.w | (g0_.w << 2) | (a1_.w << 4) | (g1_.w << 6);

        append(sample, activity, workout, a0_.x, a0_.y, a0_.z, g0_.x, g0_.y, g0_.z);
        // The second sample takes the next sample number and shares activity and workout.
        append(sample + 1, activity, workout, a1_.x, a1_.y, a1_.z, g1_.x, g1_.y, g1_.z);
    }

    public void raw(byte[] fragment) {
        // Only the header is read here; raw1 and raw2 parse the fragment again from its start.
        FDBinary binary = new FDBinary(fragment);
        int sample = binary.getUInt24();
        if ((sample & 0x800000) != 0) {
            raw2(fragment);
        } else {
            raw1(fragment);
        }
    }

    public static class Value
    {
        public int sample;
        public int activity;
        public int workout;

        public double ax;
        public double ay;
        public double az;

        public double gx;
        public double gy;
        public double gz;
    }
}
