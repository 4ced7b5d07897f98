/*
 * Turns the update server's JSON replies into model objects and applies the settings it sends.
 * readStream reads the whole body as text, hands any "spops" array to the listener, and returns
 * the text. parseUpdatePackageInfo and parseDownloadInfo then parse that text again into their own
 * models. The per-type helpers each read one spop's data string, and the apply methods store a
 * boolean in default preferences through putBoolean, which needs OtaApp.getInstance() to be ready.
 */
package com.ralsadex.ota.utils;

import android.preference.PreferenceManager;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.model.DownloadInfo;
import com.ralsadex.ota.model.Spop;
import com.ralsadex.ota.model.UpdatePackageInfo;
import com.ralsadex.ota.service.SpopListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the update server's responses. Every body is one JSON object (UTF-8).
 *
 * Check (checkm.php, check_new.php, checkv2.php):
 *   {"curef": "...", "fv": "...", "tv": "...", "fw_id": "...", "svn": "...",
 *    "update_desc": "...", "file_count": 1, "files": [{"size": 123456}],
 *    "spops": [{"type": 2, "data": "{\"frequency\":7}"}]}
 *   No "tv" (or an empty one) means no update. "spops" is optional; each "data" is itself a JSON
 *   object written as a string:
 *     2  {"frequency": days}                  check frequency
 *     7  {"enable": bool, "from": hour, "to": hour}   off-peak download window (hours 0-24)
 *     9  {"enable": bool}                     update allowed on a rooted device
 *     10 {"auto_download": bool, "auto_install": bool}
 *     12 {"limit": MB}                        mobile data download limit (0 = none)
 *     14 {"log": "text"}                      a message for the log
 *     15 {"enable": bool}                     zero-day update
 * Download request (download_requestm.php, download_request_new.php):
 *   {"servers": ["host[:port]" or "https://host[:port]", ...], "files": [{"url": "/path/pkg.zip"}]}
 *   The package is fetched with GET <server><url> and a Range header.
 */
public class StreamUtils {

    /** default preferences written by the type 7 and type 10 settings */
    public static final String PREF_OFF_PEAK_ENABLED = "spop_off_peak_enabled";
    /**
     * Values are stored under these exact strings, so renaming a key leaves values already saved
     * under the old name unread.
     */
    public static final String PREF_AUTO_DOWNLOAD = "spop_auto_download";
    public static final String PREF_AUTO_INSTALL = "spop_auto_install";

    /**
     * Reads the whole stream as UTF-8 text and passes its "spops" to the listener. When raw is
     * not null the text is appended to it.
     */
    public static String readStream(InputStream is, SpopListener listener, StringBuilder raw)
            throws IOException, JSONException {
        // The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
        // two reads is still decoded correctly; the stream is not closed here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        String text = out.toString("UTF-8");
        if (raw != null) {
            raw.append(text);
        }
        // A body that is not a JSON object throws here, before the listener runs, so a malformed
        // reply delivers no spops.
        JSONObject json = new JSONObject(text);
        JSONArray array = json.optJSONArray("spops");
        // An empty "spops" array still calls the listener with an empty list, and one item without
        // "type" throws, so the listener gets none of the items.
        if (listener != null && array != null) {
            List<Spop> spops = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Spop spop = new Spop();
                spop.type = item.getInt("type");
                spop.data = item.optString("data", null);
                spops.add(spop);
            }
            listener.onSpopsLoaded(spops);
        }
        return text;
    }

    /** the update found by a check, or null when there is none */
    public static UpdatePackageInfo parseUpdatePackageInfo(InputStream is, SpopListener listener,
            StringBuilder raw) throws IOException, JSONException {
        // By this point the listener has already run, even when this method returns null because
        // there is no update.
        JSONObject json = new JSONObject(readStream(is, listener, raw));
        String tv = json.optString("tv", "");
        if (tv.isEmpty()) {
            return null;
        }
        UpdatePackageInfo info = new UpdatePackageInfo();
        info.mCuref = json.optString("curef", null);
        info.mFv = json.optString("fv", null);
        info.mTv = tv;
        info.mFirmwareId = json.optString("fw_id", null);
        // svn falls back to the target version, so {"tv":"B"} with no "svn" gives mSvn "B".
        info.mSvn = json.optString("svn", tv);
        info.mUpdateDesc = json.optString("update_desc", "");
        // "files" is required once tv is present; a missing array throws.
        JSONArray files = json.getJSONArray("files");
        // Without "file_count" the count is the array length, for example 2 for two entries; a
        // given count is not checked against the array.
        info.mFileCount = json.optInt("file_count", files.length());
        for (int i = 0; i < files.length(); i++) {
            UpdatePackageInfo.FileInfo file = new UpdatePackageInfo.FileInfo();
            // Each entry must have a numeric "size", or the whole parse fails.
            file.mFileSize = files.getJSONObject(i).getLong("size");
            info.mFiles.add(file);
        }
        return info;
    }

    public static DownloadInfo parseDownloadInfo(InputStream is) throws IOException, JSONException {
        // No listener is passed, so any spops in a download reply are ignored.
        JSONObject json = new JSONObject(readStream(is, null, null));
        DownloadInfo info = new DownloadInfo();
        JSONArray servers = json.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            // Server strings are kept as sent, with or without a scheme, and in their original
            // order.
            info.mServers.add(servers.getString(i));
        }
        JSONArray files = json.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            DownloadInfo.FileInfo file = new DownloadInfo.FileInfo();
            file.mUrl = files.getJSONObject(i).getString("url");
            info.mFiles.add(file);
        }
        return info;
    }

    /** check frequency in days, or -1 when the data can't be read */
    public static int parseType2Spop(String data) {
        try {
            // Only this helper catches its own parse errors, returning -1; the other helpers throw
            // to their caller.
            return new JSONObject(data).getInt("frequency");
        } catch (JSONException e) {
            Logger.warn("StreamUtils", "type 2 spop: " + e);
            return -1;
        }
    }

    public static void applyType7Spop(String data) throws JSONException {
        // getBoolean throws before putBoolean runs, so bad data leaves the stored value unchanged.
        putBoolean(PREF_OFF_PEAK_ENABLED, new JSONObject(data).getBoolean("enable"));
    }

    /** first hour of the off-peak window */
    public static int parseType7Value(String data) throws JSONException {
        // The hour is returned as sent, with no check that it lies within 0-24 or comes before
        // "to".
        return new JSONObject(data).getInt("from");
    }

    /** last hour of the off-peak window */
    public static int parseType7ExtraValue(String data) throws JSONException {
        return new JSONObject(data).getInt("to");
    }

    /** whether a rooted device may update */
    public static boolean parseType9Spop(String data) throws JSONException {
        return new JSONObject(data).getBoolean("enable");
    }

    public static void applyType10Spop(String data) throws JSONException {
        // Each type 10 method parses the data on its own, so one can succeed while the other
        // throws.
        putBoolean(PREF_AUTO_DOWNLOAD, new JSONObject(data).getBoolean("auto_download"));
    }

    public static void applyType10SpopExtra(String data) throws JSONException {
        putBoolean(PREF_AUTO_INSTALL, new JSONObject(data).getBoolean("auto_install"));
    }

    /** mobile data download limit in MB, 0 for none */
    public static int parseType12Spop(String data) throws JSONException {
        // The limit is returned without a range check; a negative value passes through.
        return new JSONObject(data).getInt("limit");
    }

    public static String parseLogSpop(String data) throws JSONException {
        return new JSONObject(data).getString("log");
    }

    public static boolean parseZeroDaySpop(String data) throws JSONException {
        return new JSONObject(data).getBoolean("enable");
    }

    private static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(OtaApp.getInstance()).edit()
                .putBoolean(key, value).apply();
    }
}
