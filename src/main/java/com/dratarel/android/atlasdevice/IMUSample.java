/*
 * Holds six signed 16-bit readings that make up one IMUTestResult sample.
 */
package com.dratarel.android.atlasdevice;

public class IMUSample {
    public short ax;
    public short ay;
    public short az;
    public short gx;
    public short gy;
    public short gz;
}
