/*
 * Gson TypeToken subclass that captures the generic type Set<SmallDownloadTask> at runtime for
 * JSON conversion, and also stores a DownloadTask reference.
 */
package com.ralsadex.ota.model;

import com.google.gson.reflect.TypeToken;
import com.ralsadex.ota.downloadengine.SmallDownloadTask;

import java.util.Set;

final class SmallDownloadTaskSetTypeToken extends TypeToken<Set<SmallDownloadTask>> {

    final DownloadTask task;

    SmallDownloadTaskSetTypeToken(DownloadTask task) {
        this.task = task;
    }

}
