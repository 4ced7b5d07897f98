package com.ralsadex.ota.aota;

/**
 * Forwards call(value) to getLocalUpdateList. The value must be a Boolean.
 */
final class LocalUpdateFunc implements rx.functions.Func1 {
   private final AppUpdateManager manager;

   public LocalUpdateFunc(AppUpdateManager manager) {
      this.manager = manager;
   }

   @Override
   public final Object call(Object value) {
      return this.manager.getLocalUpdateList((Boolean) value);
   }
}
