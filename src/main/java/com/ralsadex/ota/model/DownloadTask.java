/*
 * Holds one firmware download as plain fields that mirror a table row. The update info, the
 * download info and the chunk list are kept as JSON strings and are parsed on demand by
 * getUpdateInfo, getDownloadInfo and getSmallTasks. The task also travels between components as a
 * Parcelable, so the Parcel constructor and writeToParcel must keep the same field order. Parsed
 * objects are fresh copies, and edits to them reach the task only through the matching setter.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralsadex.ota.downloadengine.SmallDownloadTask;

import java.util.Set;

/**
 * The firmware download job: one row of the firmware table (Ota.Firmware). The update info, the
 * download info and the chunk set are kept as JSON.
 */
public class DownloadTask implements Parcelable {

    public static final Parcelable.Creator<DownloadTask> CREATOR = new DownloadTaskCreator();

    private String id;
    private int pausedReason;
    private long currentBytes;
    private long totalBytes;
    private String state;
    private String bestUrl;
    private String updateInfoJson;
    private String downloadInfoJson;
    private String smallTasksJson;

    public DownloadTask() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field has to be added
     * at the same position in both methods.
     */
    DownloadTask(Parcel in) {
        id = in.readString();
        pausedReason = in.readInt();
        currentBytes = in.readLong();
        totalBytes = in.readLong();
        state = in.readString();
        bestUrl = in.readString();
        updateInfoJson = in.readString();
        downloadInfoJson = in.readString();
        smallTasksJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the Parcel layout that the Parcel constructor reads
        // back.
        dest.writeString(id);
        dest.writeInt(pausedReason);
        dest.writeLong(currentBytes);
        dest.writeLong(totalBytes);
        dest.writeString(state);
        dest.writeString(bestUrl);
        dest.writeString(updateInfoJson);
        dest.writeString(downloadInfoJson);
        dest.writeString(smallTasksJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPausedReason() {
        return pausedReason;
    }

    public void setPausedReason(int pausedReason) {
        this.pausedReason = pausedReason;
    }

    /**
     * Records a new paused reason and returns whether it was taken. A pause by the user (3) is
     * kept until the download starts again (which sets the reason to 0), so no other reason
     * replaces it.
     */
    public boolean updatePausedReason(int reason) {
        // For example, pausedReason 3 with reason 1 returns false and keeps 3, while pausedReason
        // 1 with reason 3 returns true. Because updatePausedReason(0) is refused while the reason
        // is 3, leaving a user pause has to go through setPausedReason.
        if (pausedReason == 3 && reason != 3) {
            return false;
        }
        pausedReason = reason;
        return true;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** the name of an Ota.State */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBestUrl() {
        return bestUrl;
    }

    public void setBestUrl(String bestUrl) {
        this.bestUrl = bestUrl;
    }

    public String getUpdateInfoJson() {
        return updateInfoJson;
    }

    public void setUpdateInfoJson(String updateInfoJson) {
        this.updateInfoJson = updateInfoJson;
    }

    public String getDownloadInfoJson() {
        return downloadInfoJson;
    }

    public void setDownlaodInfoJson(String downloadInfoJson) {
        this.downloadInfoJson = downloadInfoJson;
    }

    public String getSmallTasksJson() {
        return smallTasksJson;
    }

    public void setSmallTasksJson(String smallTasksJson) {
        this.smallTasksJson = smallTasksJson;
    }

    /** the update info, or null when none is stored */
    public UpdatePackageInfo getUpdateInfo() {
        // Null and the empty string both mean nothing is stored; otherwise the JSON is parsed
        // again on every call.
        if (TextUtils.isEmpty(updateInfoJson)) {
            return null;
        }
        return UpdatePackageInfo.fromJson(updateInfoJson);
    }

    /** the download info, or null when none is stored */
    public DownloadInfo getDownloadInfo() {
        if (TextUtils.isEmpty(downloadInfoJson)) {
            return null;
        }
        return DownloadInfo.fromJson(downloadInfoJson);
    }

    /** the chunks of the download, or null when none are stored yet */
    public Set<SmallDownloadTask> getSmallTasks() {
        if (TextUtils.isEmpty(smallTasksJson)) {
            return null;
        }
        // The set's element type comes from SmallDownloadTaskSetTypeToken, so Gson builds
        // SmallDownloadTask objects rather than maps. The set is rebuilt on every call, so changed
        // chunks persist only after setSmallTasksJson is given new JSON.
        return new Gson().fromJson(smallTasksJson, new SmallDownloadTaskSetTypeToken(this).getType());
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + id + ", state=" + state + ", pausedReason=" + pausedReason
                + ", " + currentBytes + "/" + totalBytes + "}";
    }
}
