/*
 * Address and byte length of a span, as PushObjectsTask builds for sector erase and hash requests.
 */
package com.dratarel.android.atlasdevice;

public class Region
{
    public int address;
    public int length;

    public Region() {
    }
};
