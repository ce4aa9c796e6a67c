/*
 * Decodes a buffer of back-to-back diagnostic records into a list of DiagnosticPower and
 * DiagnosticReset objects, in buffer order. Each record is a type byte and a length byte followed
 * by its payload. The clock is read once before the loop, so every record from one call gets the
 * same transferTime.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDPullTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiagnosticDecoder implements FDPullTask.Decoder {
    private static final byte AWDiagnosticPowerDecoderType = 1;
    private static final byte AWDiagnosticResetDecoderType = 2;

    /**
     * Returns an empty list when data holds no bytes. The type argument and the third array are
     * not read.
     */
    public Object decode(int type, byte[] data, byte[] unused) {

        List<Object> diagnostics = new ArrayList<Object>();
        FDBinary binary = new FDBinary(data);

        // what time is this?
        Date now = new Date ();

        byte recordDecoderType;
        byte recordLength;

        while (binary.getRemainingLength () > 0)
        {
            recordDecoderType = binary.getUInt8();
            // The length byte is used only to skip unknown types. The two known types read their
            // payload field by field instead.
            recordLength      = binary.getUInt8();

            switch(recordDecoderType)
            {
                case AWDiagnosticPowerDecoderType:
                    DiagnosticPower power = new DiagnosticPower();

                    // Converts milliseconds to whole seconds by truncating, so 5,999 ms gives 5.
                    power.transferTime = (int) (now.getTime() / 1000);
                    power.time = binary.getUInt32();

                    // Bit 0 sets usbPower and bit 1 sets charging, so 0x03 sets both and 0x02 sets
                    // only charging. Sign extension of the byte leaves these two low bits
                    // unchanged.
                    int flags = binary.getUInt8 ();
                    power.usbPower = (flags & (1 << 0)) != 0;
                    power.charging = (flags & (1 << 1)) != 0;

                    power.chargingCurrent = binary.getFloat16();
                    power.batteryVoltage  = binary.getFloat16();
                    power.temperature     = binary.getFloat16();
                    power.level           = binary.getFloat16();

                    diagnostics.add(power);
                    break;

                case AWDiagnosticResetDecoderType:
                    DiagnosticReset reset = new DiagnosticReset();
                    reset.transferTime = (int) (now.getTime() / 1000);
                    reset.time = binary.getUInt32();
                    reset.reason = binary.getUInt32();

                    diagnostics.add(reset);
                    break;

                // Records of any other type add nothing to the list; their payload is skipped.
                default:
                    // The mask turns the signed byte into 0..255, so a length byte of 0xC8 skips
                    // 200 bytes rather than a negative count.
                    binary.getDataArray(recordLength & 0xff);
            }
        }

        return diagnostics;
    }
}
