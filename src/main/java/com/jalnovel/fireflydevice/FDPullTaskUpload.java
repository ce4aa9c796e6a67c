package com.jalnovel.fireflydevice;

import java.util.List;

/**
 * Where a pull sends its records: post them as type, cancel with a reason.
 */
public interface FDPullTaskUpload {
    interface Delegate {
    }

    void post(String type, List<Object> records, int byteLimit);

    void cancel(FDError error);

    boolean isConnectionOpen();

    String getSite();

    Delegate getDelegate();

    void setDelegate(Delegate delegate);
}
