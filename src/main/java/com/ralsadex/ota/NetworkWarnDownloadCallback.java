/*
 * Positive-button callback for the network warning that starts downloads through the fragment it
 * was built with.
 */
package com.ralsadex.ota;

import java.util.ArrayList;

import com.ralsadex.ota.common.NetworkWarnCallback;

final class NetworkWarnDownloadCallback extends NetworkWarnCallback {

    final AppFragment fragment;
    final ArrayList list;

    NetworkWarnDownloadCallback(AppFragment fragment, ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onPositiveClick() {
        // Runs when the network warning is accepted. A null list starts auto download, otherwise
        // only the given list is queued.
        if (list == null) {
            // downloadManager is read from the fragment at click time, not at construction, so a
            // manager set on the fragment later is the one used.
            fragment.downloadManager.startAutoDownload();
        } else {
            fragment.downloadManager.addDownloadTask(list);
        }

    }

}
