/*
 * Holds two public lists of AppUpdateInfo, uninstall and publish; both stay null until assigned.
 */
package com.ralsadex.ota.model;

import java.util.ArrayList;

public class Data {
    public ArrayList<AppUpdateInfo> uninstall;
    public ArrayList<AppUpdateInfo> publish;
}
