/*
 * Rx success callback that casts the emitted value to ArrayList and passes it to onDownloadResult
 * together with the force flag fixed at construction.
 */
package com.ralsadex.ota.aota;

import java.util.ArrayList;

final class DownloadResultAction implements rx.functions.Action1 {
   private final boolean force;
   private final AotaDownloadManager manager;

   public DownloadResultAction(boolean force, AotaDownloadManager manager) {
      this.force = force;
      this.manager = manager;
   }

   @Override
   public final void call(Object result) {
      this.manager.onDownloadResult(this.force, (ArrayList) result);
   }
}
