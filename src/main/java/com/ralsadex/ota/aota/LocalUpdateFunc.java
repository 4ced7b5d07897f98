package com.ralsadex.ota.aota;

/**
 * Forwards call(value) to getLocalUpdateList. The value must be a Boolean.
 */
final class LocalUpdateFunc implements rx.functions.Func1 {
   private final Object manager;

   public LocalUpdateFunc(Object manager) {
      this.manager = manager;
   }

   @Override
   public final Object call(Object value) {
      return ((AppUpdateManager) this.manager).getLocalUpdateList((Boolean) value);
   }
}
