/*
 * Pairs an integer type with a string data value, and defines named integer IDs that type can be
 * compared against.
 */
package com.ralsadex.ota.model;

public class Spop {
    public static final int TYPE_ID_CheckFrequency = 2;
    public static final int TYPE_ID_CheckorDownloadWifionly = 6;
    public static final int TYPE_ID_RootUpgrade =9;
    public static final int TYPE_ID_DownloadPriority = 7;
    public static final int TYPE_ID_AutoReminderPeriod = 8;
    public static final int TYPE_ID_DownloadLimitation = 12;
    public static final int TYPE_ID_ZeroDayFota = 15;


    /**
     * Nothing here range-checks this field, so it may hold any int, including values that match
     * none of the constants.
     */
    public int type;
    public String data;
}
