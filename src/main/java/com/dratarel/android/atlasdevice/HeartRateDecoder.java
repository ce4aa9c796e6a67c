/*
 * Decodes a heart rate buffer into a HeartRate. The buffer holds a 6-byte header of a 32-bit time
 * and a 16-bit interval, then samples until fewer than 8 bytes remain. Sample times are not read
 * from the data but counted from the header.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDPullTask;

import java.util.ArrayList;
import java.util.List;

public class HeartRateDecoder implements FDPullTask.Decoder {
    public Object decode(int type, byte[] data, byte[] unused) {
        FDBinary binary = new FDBinary(data);

        // Six bytes is the header minimum. A shorter buffer throws rather than returning an empty
        // block.
        if (binary.getRemainingLength() < 6) {
            throw new RuntimeException("invalid heart rate record");
        }

        int time     = binary.getUInt32();
        // The 16-bit read is widened into an int, so a value above 0x7FFF sign-extends to a
        // negative step.
        int interval = binary.getUInt16();

        List<HeartRateSample> samples = new ArrayList<HeartRateSample>();
        int sampleTime = time;
        // Each sample reads 7 fixed bytes, one quality byte and three 16-bit values, then its
        // properties through Decoder.decodeProperties, at least their one count byte.
        while (binary.getRemainingLength() > 7) {
          HeartRateSample sample = new HeartRateSample();
          sample.time = sampleTime;

          // The mask keeps the value in 0..255, so a byte of 0x90 is stored as 144 rather than
          // -112.
          sample.signalFlagAndQuality = binary.getUInt8() & 0xff;
          sample.heartRate   = binary.getUInt16();
          sample.vo2         = binary.getUInt16();
          sample.cals        = binary.getUInt16();
          sample.properties  = Decoder.decodeProperties(binary);

          samples.add(sample);
          // With time 1000 and interval 5, the samples get 1000, 1005 and 1010 in order.
          sampleTime += interval;
        }

        HeartRate heartRate = new HeartRate();
        heartRate.time     = time;
        heartRate.interval = interval;
        heartRate.samples  = samples;

        return heartRate;
    }
}
