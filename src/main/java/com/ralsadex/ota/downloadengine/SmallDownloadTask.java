/*
 * Describes one chunk of a ranged firmware download: its url, start offset, length, bytes done and
 * retry count. Gson writes every field into the stored JSON except the transient downloadSpeed,
 * which reads back as 0 after a reload.
 */
package com.ralsadex.ota.downloadengine;

import java.util.UUID;

/**
 * One byte range of the firmware package, fetched from one url with a Range request. Kept in the
 * download task as JSON (Gson), so the id survives a restart.
 */
public class SmallDownloadTask {

    private String id;
    private String url;
    /** offset of the range in the package */
    private long from;
    /** length of the range */
    private long totalBytes;
    /** bytes of the range already written */
    private long currentBytes;
    /** bytes per second at the last report */
    private transient long downloadSpeed;
    /**
     * Public and not transient, so the retry count is part of the stored JSON and carries over a
     * restart.
     */
    public int mRetryTimes;

    public SmallDownloadTask(String url, long from, long totalBytes) {
        // Each constructed chunk gets a new random id; a chunk rebuilt from JSON keeps its stored
        // id instead.
        this.id = UUID.randomUUID().toString();
        this.url = url;
        this.from = from;
        this.totalBytes = totalBytes;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFrom() {
        return from;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    @Override
    public String toString() {
        return "SmallDownloadTask{id=" + id + ", url=" + url + ", from=" + from + ", current="
                + currentBytes + "/" + totalBytes + ", speed=" + downloadSpeed + ", retry="
                + mRetryTimes + "}";
    }
}
