/*
 * Exposes the shared repository instance to callers through its interface type.
 */
package com.ralsadex.ota.firmware.download;

public class FirmwareRepositoryProvider {
    public static FirmwareRepository getRepository() {
        return FirmwareRepositoryImpl.getInstance();
    }
}
