package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class OTP {
    public int flags;
    public int productionDate;

    /**
     * productionDate is read only when bit 1 of flags is set; otherwise it stays 0.
     */
    public static OTP decode (FDBinary binary) {
        OTP otp = new OTP();
        otp.flags   = (int) binary.getUInt32();

        if ((otp.flags & (1 << 1)) != 0) {
            otp.productionDate = (int) binary.getUInt32();
        }

        return otp;
    }
}
