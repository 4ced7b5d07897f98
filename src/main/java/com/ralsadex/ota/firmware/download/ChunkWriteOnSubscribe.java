/*
 * Rx source that writes one download chunk from an HTTP response body into the update file,
 * emitting the same SmallDownloadTask each time progress grows. Each read is written through the
 * file the repository opens for the chunk, and the chunk's byte count is updated in place. The
 * source completes only when the written count equals the chunk's total. The stream, the file and
 * the body are closed however the call ends.
 */
package com.ralsadex.ota.firmware.download;

import android.util.Log;

import com.ralsadex.ota.downloadengine.SmallDownloadTask;
import com.ralsadex.ota.firmware.error.FirmwareStateException;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;

final class ChunkWriteOnSubscribe implements Observable.OnSubscribe<SmallDownloadTask> {
    final FirmwareRepositoryImpl repository;
    final ResponseBody body;
    final SmallDownloadTask smallTask;

    ChunkWriteOnSubscribe(FirmwareRepositoryImpl repository, ResponseBody body, SmallDownloadTask smallTask) {
        this.repository = repository;
        this.body = body;
        this.smallTask = smallTask;
    }

    @Override
    public void call(Subscriber<? super SmallDownloadTask> subscriber) {
        InputStream inputStream = null;
        RandomAccessFile accessFile = null;
        try {
            inputStream = body.byteStream();
            accessFile = repository.openWriter(smallTask);
            Logger.info(FirmwareRepositoryImpl.TAG, "start read bytes in task id " + smallTask.getId() + " at thread " + Thread.currentThread().getId());
            byte[] bytes = new byte[8192];
            long unreportedBytes = 0L;
            long lastTime = 0L;
            int len;
            // Counting resumes from the bytes the chunk already records, so progress and the final
            // size check include earlier partial downloads.
            long writtenBytes = smallTask.getCurrentBytes();
            // bytes written when progress was last reported
            long reportedBytes = writtenBytes;
            lastTime = System.currentTimeMillis();
            // Reading stops once the total is reached, even if the body has more data. It also
            // stops when the stream ends early.
            while (writtenBytes < smallTask.getTotalBytes() && (len = inputStream.read(bytes)) != -1) {
                try {
                    accessFile.write(bytes, 0, len);
                } catch (Exception e) {
                    // A write failure is turned into a FirmwareStateException, so the catch below
                    // reports it the same way as a read failure.
                    throw new FirmwareStateException("fail to write update.zip.");
                }
                writtenBytes += len;
                smallTask.setCurrentBytes(writtenBytes);
                unreportedBytes = writtenBytes - reportedBytes;
                // A report goes out only after more than 102400 bytes have been written since the
                // last one, which limits how often onNext fires.
                if (unreportedBytes > 1024 * 100) {
                    long now = System.currentTimeMillis();
                    long nowUsed = now - lastTime;
                    // Guards the division below when two reports fall in the same millisecond.
                    if (nowUsed == 0) {
                        nowUsed += 1;
                    }
                    // Speed is bytes per second over the last interval: 204800 bytes in 500 ms
                    // gives 1000 * 204800 / 500 = 409600.
                    long speed = 1000 * unreportedBytes / nowUsed;
                    lastTime = System.currentTimeMillis();
                    smallTask.setDownloadSpeed(speed);
                    subscriber.onNext(smallTask);
                    reportedBytes = writtenBytes;
                }
            }
            smallTask.setCurrentBytes(writtenBytes);
            // The final count is emitted even when it is under the threshold, so the last few
            // kilobytes are reported before completion or error.
            subscriber.onNext(smallTask);
            Logger.info(FirmwareRepositoryImpl.TAG, smallTask.getId() + " " + smallTask.getCurrentBytes() + "/" + smallTask.getTotalBytes());
            if (smallTask.getCurrentBytes() == smallTask.getTotalBytes()) {
                subscriber.onCompleted();
            } else {
                subscriber.onError(new Exception("SIZE ERROR"));
            }
        } catch (FirmwareStateException | IOException e) {
            StringBuilder builder = new StringBuilder("DOWNLOAD ERROR TASK ID: ");
            builder.append(smallTask.getId());
            if (e == null) {
                builder.append(" Throwable error == null");
            } else {
                builder.append(e.toString());
                builder.append("\n StackTraceString ");
                builder.append(Log.getStackTraceString(e));
            }
            Logger.warn(FirmwareRepositoryImpl.TAG, builder.toString());
            // During the setup wizard the presenter is sent message 5 before the error goes
            // downstream.
            if (FirmwarePresenter.getInstance().isSetupWizard) {
                FirmwarePresenter.getInstance().sendMsg(5);
            }
            subscriber.onError(e);
        } finally {
            OtaUtils.closeQuietly(inputStream);
            OtaUtils.closeQuietly(accessFile);
            OtaUtils.closeQuietly(body);
        }
    }
}
