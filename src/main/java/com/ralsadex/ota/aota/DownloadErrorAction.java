/*
 * Rx error callback that casts the error to Throwable and passes it to onDownloadError together
 * with the force flag fixed at construction.
 */
package com.ralsadex.ota.aota;

final class DownloadErrorAction implements rx.functions.Action1 {
   private final boolean force;
   private final AotaDownloadManager manager;

   public DownloadErrorAction(boolean force, AotaDownloadManager manager) {
      this.force = force;
      this.manager = manager;
   }

   @Override
   public final void call(Object error) {
      this.manager.onDownloadError(this.force, (Throwable) error);
   }
}
