/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.ralsadex.ota.firmware.error;

public class FirmwareMessageException extends Exception {
    public FirmwareMessageException(String message) {
        super(message);
    }
}
