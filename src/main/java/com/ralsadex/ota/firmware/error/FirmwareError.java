/*
 * A Throwable subclass outside Exception, so catch (Exception) does not catch it.
 */
package com.ralsadex.ota.firmware.error;

public class FirmwareError extends Throwable {
}
