package com.ralsadex.ota.utils;

import android.os.RecoverySystem;

final class ProgressListenerAdapter implements RecoverySystem.ProgressListener {
    final FotaManager.UpdateThread owner;

    ProgressListenerAdapter(FotaManager.UpdateThread updateThread) {
        super();
        owner = updateThread;
    }

    @Override
    public void onProgress(int progress) {
        // Forwards RecoverySystem progress (0 to 100) to the command status with no event name.
        owner.cmdStatus.setProgress(null, progress);
    }
}
