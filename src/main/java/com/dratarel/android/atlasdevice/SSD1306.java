/*
 * Labels a write as Command (0) or Data (1) through a stored int code.
 */
package com.dratarel.android.atlasdevice;

public class SSD1306
{
    public enum Write
    {
        Command(0),
        Data(1);
        private int value;
        Write(int value) { this.value = value; }
    }
}
