/*
 * Turns a harvest buffer into a Harvest: a 16-byte header of four 32-bit words, then 8-byte
 * samples made of two packed words each. unpack splits a word into three 10-bit fields. decode
 * scales those fields into float axis values and numbers the samples from the header ordinal.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDPullTask;

import java.util.ArrayList;
import java.util.List;

public class HarvestDecoder implements FDPullTask.Decoder {
    /**
     * Multipliers from a raw unpacked axis value to the stored float. They are public and not
     * final, so changing them changes every sample decoded afterwards.
     */
    public static double ACCELEROMETER_SCALE = 0.000122;
    public static double GYRO_SCALE          = 0.0175;

    public static class Value {
        public short x;
        public short y;
        public short z;
    }

    public Value unpack (int packedValue) {
        Value value = new Value();
        // Moving each 10-bit field to the top of 16 bits makes its top bit the sign. Field 0x3FF
        // becomes 0xFFC0, which is -64, and 0x1FF becomes 32704. Bits above bit 29 of the word are
        // dropped.
        value.x = (short) (((packedValue >>    20) & 0x03ff) << 6);
        value.y = (short) (((packedValue >>    10) & 0x03ff) << 6);
        value.z = (short) (((packedValue >>     0) & 0x03ff) << 6);
        return value;
    }

    public Object decode(int type, byte[] data, byte[] unused) {
        FDBinary binary = new FDBinary(data);
        // Fewer than 16 bytes cannot hold the header, so the record is rejected with an unchecked
        // exception rather than returned partly filled.
        if (binary.getRemainingLength() < 16) {
            throw new RuntimeException("invalid harvest record");
        }

        int sessionUID = binary.getUInt32();
        int routineUID = binary.getUInt32();
        int start      = binary.getUInt32();
        int ordinal    = binary.getUInt32();

        List<HarvestSample> samples = new ArrayList<HarvestSample>();
        int sampleOrdinal = ordinal;
        // Trailing bytes that cannot make a full 8-byte sample are left unread. For example, a
        // header plus 20 bytes gives two samples.
        while (binary.getRemainingLength() >= 8) {
            HarvestSample sample = new HarvestSample();
            sample.ordinal = sampleOrdinal++;

            Value accelerometerValue = unpack(binary.getUInt32());
            // A raw value of 32704 becomes about 3.99 here, and about 572.3 when scaled by
            // GYRO_SCALE.
            sample.ax = (float) ((accelerometerValue.x * ACCELEROMETER_SCALE));
            sample.ay = (float) ((accelerometerValue.y * ACCELEROMETER_SCALE));
            sample.az = (float) ((accelerometerValue.z * ACCELEROMETER_SCALE));

            Value gyroscopeValue = unpack(binary.getUInt32());
            sample.gx = (float) ((gyroscopeValue.x * GYRO_SCALE));
            sample.gy = (float) ((gyroscopeValue.y * GYRO_SCALE));
            sample.gz = (float) ((gyroscopeValue.z * GYRO_SCALE));

            samples.add(sample);
        }

        Harvest harvest = new Harvest();
        harvest.sessionUID = sessionUID;
        harvest.routineUID = routineUID;
        harvest.start      = start;
        harvest.ordinal    = ordinal;
        harvest.samples    = samples;

        return harvest;
    }
}
