/*
 * Runs a local firmware install on a worker thread and blocks the caller until the install
 * finishes. installPackage creates a CommandStatus, registers FotaBroadcastReceiver for CMD_STATUS
 * broadcasts, starts an UpdateThread that verifies and then installs, and waits for it. Afterwards
 * the receiver is removed and any error from the thread is rethrown with its own type.
 */
package com.ralsadex.ota.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.RecoverySystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Installs a full firmware package from storage (SD-card upgrade): the package signature is
 * checked with RecoverySystem.verifyPackage, then the device reboots into recovery through
 * RecoverySystem.installPackage. Status broadcasts (com.jrd.fota.intent.action.CMD_STATUS) are
 * received by FotaBroadcastReceiver while an install runs.
 */
public class FotaManager {
    private static final String TAG = "FotaManager";
    /**
     * context holds the application context of the first getInstance caller; later calls ignore
     * their argument.
     */
    private static FotaManager instance;
    static Context context;

    CommandStatus cmdStatus;
    StatusListener listener;

    interface StatusListener {
        void onProgress(String message, int progress);

        void onMessage(String message);
    }

    /**
     * Status of the running command: the last event, its progress and the messages received.
     */
    static final class CommandStatus implements StatusListener {
        String status;
        int progress;
        /**
         * Grows by one "event:flag" line per addMessage call: addMessage("copy", "ok") appends
         * "copy:ok" followed by a newline.
         */
        final StringBuilder messages = new StringBuilder();

        void setProgress(String event, int progress) {
            this.progress = progress;
            logDebug(TAG, "progress " + event + ": " + progress);
        }

        void addMessage(String event, String flag) {
            messages.append(event).append(':').append(flag).append('\n');
            logDebug(TAG, "message " + event + ": " + flag);
        }

        void setStatus(String event) {
            status = event;
            logDebug(TAG, "status " + event);
        }

        @Override
        public void onProgress(String message, int progress) {
            setProgress(message, progress);
        }

        /**
         * A plain message replaces the status instead of being appended to messages.
         */
        @Override
        public void onMessage(String message) {
            setStatus(message);
        }
    }

    /**
     * Verifies the package, then hands it to recovery. The error, if any, is kept for the caller.
     */
    final class UpdateThread extends Thread {
        final CommandStatus cmdStatus;
        final File packageFile;
        Exception error;

        UpdateThread(CommandStatus cmdStatus, File packageFile) {
            super("FotaManager.UpdateThread");
            this.cmdStatus = cmdStatus;
            this.packageFile = packageFile;
        }

        @Override
        public void run() {
            // Verification runs before the install, so a package with a bad signature never
            // reaches recovery. The status moves from verify to install, or to failed at the step
            // that threw.
            try {
                cmdStatus.setStatus("verify");
                RecoverySystem.verifyPackage(packageFile, new ProgressListenerAdapter(this), null);
                cmdStatus.setStatus("install");
                RecoverySystem.installPackage(context, packageFile);
            } catch (IOException | GeneralSecurityException e) {
                // Kept for installPackage, which reads it after join; join makes this write
                // visible to the waiting thread.
                error = e;
                cmdStatus.setStatus("failed");
            }
        }
    }

    private FotaManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized FotaManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new FotaManager(ctx);
        }
        return instance;
    }

    static void logDebug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    /**
     * Blocks until the package is verified and handed to recovery (which reboots the device).
     * Throws FileNotFoundException for a missing file, GeneralSecurityException for a bad
     * signature and IOException for other failures.
     */
    public void installPackage(String path) throws IOException, GeneralSecurityException, InterruptedException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        // A fresh status object for each install; listener points at the same object, so status
        // events update it.
        cmdStatus = new CommandStatus();
        listener = cmdStatus;
        FotaBroadcastReceiver receiver = new FotaBroadcastReceiver(this);
        // The receiver is registered before the thread starts, so it is in place before
        // verification begins.
        context.registerReceiver(receiver, new IntentFilter("com.jrd.fota.intent.action.CMD_STATUS"));
        UpdateThread thread = new UpdateThread(cmdStatus, file);
        try {
            thread.start();
            // join makes the caller wait for both verify and install, so this call must not run on
            // the main thread. An interrupt leaves through InterruptedException after the finally
            // block has run.
            thread.join();
        } finally {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException alreadyUnregistered) {
                // the receiver unregisters itself on the final CMD_STATUS message
            }
            // cmdStatus is null again between installs.
            cmdStatus = null;
        }
        // Only the two exception types caught in run can be stored in error, so anything that is
        // not a GeneralSecurityException is an IOException, FileNotFoundException included.
        if (thread.error instanceof GeneralSecurityException) {
            throw (GeneralSecurityException) thread.error;
        }
        if (thread.error != null) {
            throw (IOException) thread.error;
        }
    }
}
