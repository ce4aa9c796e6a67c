/*
 * Hashes byte arrays with the platform's SHA-1.
 */
package com.jalnovel.fireflydevice;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FDCrypto {

    /**
     * The 20-byte SHA-1 digest of data.
     */
    public static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException error) {
            // Every Java platform must provide SHA-1, so this checked exception is rethrown
            // unchecked.
            throw new RuntimeException(error);
        }
    }
}
