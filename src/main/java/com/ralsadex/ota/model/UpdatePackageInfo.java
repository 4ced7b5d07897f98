/*
 * Describes an available firmware update: the source and target versions, the display name, the
 * release notes and the size of each package file. Gson turns it into JSON and reads it back,
 * building a new Gson on each call.
 */
package com.ralsadex.ota.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The update server's answer to a firmware check: the target version and its package files.
 * Stored in the firmware table as JSON (toJson / fromJson).
 */
public class UpdatePackageInfo {

    public String mCuref;
    /** the version the package updates from */
    public String mFv;
    /** the target version; null when there is no update */
    public String mTv;
    public String mFirmwareId;
    /** the version name shown to the user */
    public String mSvn;
    /** release notes */
    public String mUpdateDesc;
    public int mFileCount;
    /**
     * The class has a no-argument constructor, so Gson runs these initializers and a JSON without
     * mFiles leaves an empty list. mFileCount is stored separately and is not checked against the
     * list size.
     */
    public List<FileInfo> mFiles = new ArrayList<>();

    public static class FileInfo {
        public long mFileSize;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static UpdatePackageInfo fromJson(String json) {
        return new Gson().fromJson(json, UpdatePackageInfo.class);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
