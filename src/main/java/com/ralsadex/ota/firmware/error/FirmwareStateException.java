/*
 * Checked exception whose only state is the message passed at construction.
 */
package com.ralsadex.ota.firmware.error;

public class FirmwareStateException extends Exception {
    public FirmwareStateException(String message) {
        super(message);
    }
}
