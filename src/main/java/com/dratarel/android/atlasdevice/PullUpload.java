/*
 * Holds a target URL and a pull upload delegate. setDelegate stores the delegate in a public field
 * that getDelegate returns, so writing the field directly and calling the setter have the same
 * effect.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDError;
import com.jalnovel.fireflydevice.FDPullTaskUpload;

import java.net.URL;
import java.util.List;

public class PullUpload implements FDPullTaskUpload {
    public URL url;
    public Delegate delegate;


    public void post (String type, List<Object> records, int byteLimit) {}
    public void cancel (FDError error) {}
    public boolean isConnectionOpen () { return false; }
    public String getSite () { return null; }

    public Delegate getDelegate () {
        return this.delegate;
    }

    public void setDelegate (FDPullTaskUpload.Delegate delegate) {
        this.delegate = delegate;
    }
}
