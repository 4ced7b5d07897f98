package com.ralsadex.ota.aota;

import java.util.ArrayList;

/**
 * Hands the result list and the force flag captured at construction to onDownloadResult.
 */
final class DownloadResultAction implements rx.a.g {
   private final boolean force;
   private final Object manager;

   public DownloadResultAction(boolean force, Object manager) {
      this.force = force;
      this.manager = manager;
   }

   @Override
   public final void call(Object result) {
      ((AppDownloadManager) this.manager).onDownloadResult(this.force, (ArrayList) result);
   }
}
