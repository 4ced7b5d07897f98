package com.ralsadex.ota.aota;

import com.ralsadex.ota.model.AppListResponse;

import java.util.ArrayList;

/**
 * Forwards call(response, list) to mergeResponse. The manager is cast on each call, so a wrong type
 * fails only then.
 */
final class MergeResponseFunc implements rx.functions.Func2 {
   private final Object manager;

   public MergeResponseFunc(Object manager) {
      this.manager = manager;
   }

   @Override
   public final Object call(Object response, Object list) {
      return ((AppUpdateManager) this.manager).mergeResponse((AppListResponse) response, (ArrayList) list);
   }
}
