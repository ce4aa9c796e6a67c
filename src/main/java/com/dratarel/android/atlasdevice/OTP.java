/*
 * Reads a 32-bit flags word. A 32-bit production date follows only when
 * Control.OTP_FLAG_GET_PRODUCTION_DATE is set in it; otherwise productionDate stays 0.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class OTP {
    public int flags;
    public int productionDate;

    public static OTP decode (FDBinary binary) {
        OTP otp = new OTP();
        otp.flags   = binary.getUInt32();

        if ((otp.flags & Control.OTP_FLAG_GET_PRODUCTION_DATE) != 0) {
            otp.productionDate = binary.getUInt32();
        }

        return otp;
    }
}
