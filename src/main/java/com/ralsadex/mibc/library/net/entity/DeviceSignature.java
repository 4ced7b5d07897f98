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
     * Matches only when each of known's fields contains the corresponding field of current. An
     * empty current field matches anything, and a null field throws NullPointerException.
     */
    public static boolean matches(DeviceSignature current, DeviceSignature known) {
        if (current == null || known == null) {
            return false;
        }

        return known.referenceCode.contains(current.referenceCode)
                && known.device.contains(current.device)
                && known.model.contains(current.model);
    }

}
