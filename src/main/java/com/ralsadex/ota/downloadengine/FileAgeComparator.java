/*
 * Orders files by last-modified time, newest first.
 */
package com.ralsadex.ota.downloadengine;

import java.io.File;
import java.util.Comparator;

/**
 * Newest file first, so cleanCache keeps the most recently written icons.
 */
final class FileAgeComparator implements Comparator<File> {
    final AsyncImageLoader loader;

    FileAgeComparator(AsyncImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public int compare(File left, File right) {
        // The arguments are swapped to sort in descending order: left modified at 200 and right at
        // 100 gives compare(100, 200) = -1, so left comes first.
        return Long.compare(right.lastModified(), left.lastModified());
    }
}
