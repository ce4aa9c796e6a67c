package com.jalnovel.fireflydevice;

import java.util.logging.Logger;

/**
 * Log lines of the device tasks: a message code, then the message.
 */
public class FDFireflyDeviceLogger {

    public static void debug(Logger log, String code, String message) {
        log.fine(code + " " + message);
    }

    public static void info(Logger log, String code, String message) {
        log.info(code + " " + message);
    }
}
