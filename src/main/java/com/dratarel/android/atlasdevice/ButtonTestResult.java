/*
 * Decodes a button test reply in fixed order: 32-bit flags, then one byte where any nonzero value
 * means pressed, then the last press and release times as 64-bit times.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class ButtonTestResult {
    
    public int flags;
    public boolean isPressed;
    public double lastPressedTime;
    public double lastReleasedTime;
    
    public static ButtonTestResult decode(FDBinary packet) {
        ButtonTestResult result = new ButtonTestResult();
        result.flags = packet.getUInt32();
        result.isPressed = packet.getUInt8() != 0;
        result.lastPressedTime = packet.getTime64();
        result.lastReleasedTime = packet.getTime64();
        return result;
    }

}
