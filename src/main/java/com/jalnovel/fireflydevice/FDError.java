package com.jalnovel.fireflydevice;

/**
 * Why an upload was cancelled (FDPullTaskUpload.cancel).
 */
public class FDError {
}
