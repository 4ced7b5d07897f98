/*
 * Holds the single repository instance, created when this class first loads.
 */
package com.ralsadex.ota.firmware.download;

class FirmwareRepositoryHolder {
    static FirmwareRepositoryImpl instance = new FirmwareRepositoryImpl();

    private FirmwareRepositoryHolder() {
    }
}
