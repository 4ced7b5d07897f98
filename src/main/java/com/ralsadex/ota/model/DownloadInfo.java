/*
 * Holds the mirror hosts and the per-file server paths of a download, and converts them to and
 * from JSON with Gson.
 */
package com.ralsadex.ota.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The update server's answer to a download request: the servers (mirrors) and the file paths on
 * them. Stored in the firmware table as JSON (toJson / fromJson).
 */
public class DownloadInfo {

    /** host names, or http(s)://host */
    public List<String> mServers = new ArrayList<>();
    public List<FileInfo> mFiles = new ArrayList<>();

    public static class FileInfo {
        /** path on the server, starting with "/" */
        public String mUrl;
    }

    public String toJson() {
        // A new Gson is built on every call; fields are written under their Java names, such as
        // mServers and mFiles.
        return new Gson().toJson(this);
    }

    public static DownloadInfo fromJson(String json) {
        return new Gson().fromJson(json, DownloadInfo.class);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
