/*
 * Rx two-argument function that lets an AppUpdateManager combine an AppListResponse with an
 * ArrayList into one result; other argument types fail with ClassCastException.
 */
package com.ralsadex.ota.aota;

import com.ralsadex.ota.model.AppListResponse;

import java.util.ArrayList;

/**
 * Forwards call(response, list) to mergeResponse.
 */
final class MergeResponseFunc implements rx.functions.Func2 {
   private final AppUpdateManager manager;

   public MergeResponseFunc(AppUpdateManager manager) {
      this.manager = manager;
   }

   @Override
   public final Object call(Object response, Object list) {
      return this.manager.mergeResponse((AppListResponse) response, (ArrayList) list);
   }
}
