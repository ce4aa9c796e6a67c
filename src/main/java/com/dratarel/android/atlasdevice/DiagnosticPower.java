/*
 * Holds one decoded power diagnostic record and writes it as a JSON object, with each of the eight
 * fields under its own name. transferTime is the decode time in seconds and time is the record's
 * own 32-bit value. The two booleans come from flag bits 0 and 1.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDJSONSerializable;
import com.jalnovel.fireflydevice.FDJSONSerializer;

public class DiagnosticPower implements FDJSONSerializable {
    public int transferTime;
    public int time;
    public boolean usbPower;
    public boolean charging;
    public double chargingCurrent;
    public double batteryVoltage;
    public double temperature;
    public double level;

    public void serialize (FDJSONSerializer serializer) {
        serializer.objectBegin();
        serializer.objectNumber (this.transferTime, "transferTime");
        serializer.objectNumber (this.time, "time");
        serializer.objectValue  (this.usbPower, "usbPower");
        serializer.objectValue  (this.charging, "charging");
        serializer.objectNumber (this.chargingCurrent, "chargingCurrent");
        serializer.objectNumber (this.batteryVoltage, "batteryVoltage");
        serializer.objectNumber (this.temperature, "temperature");
        serializer.objectNumber (this.level, "level");
        serializer.objectEnd();
    }
}
