package com.ralsadex.mibc.library.net.entity;

public class DeviceSignature {

    public String model;
    public String referenceCode;
    public String device;

    public DeviceSignature(String model, String referenceCode, String device) {
        this.model = model;
        this.referenceCode = referenceCode;
        this.device = device;
    }

    /**
     * Matches only when each of current's fields contains the corresponding field of known. An
     * empty known field matches anything, and a null field throws NullPointerException.
     */
    public static boolean matches(DeviceSignature known, DeviceSignature current) {
        if (known == null || current == null) {
            return false;
        }

        return current.referenceCode.contains(known.referenceCode)
                && current.device.contains(known.device)
                && current.model.contains(known.model);
    }

}
