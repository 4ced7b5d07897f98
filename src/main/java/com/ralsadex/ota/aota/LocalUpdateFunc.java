package com.ralsadex.ota.aota;

/**
 * Forwards call(value) to loadLocalUpdates. The value must be a Boolean.
 */
final class LocalUpdateFunc implements rx.a.a {
   private final Object manager;

   public LocalUpdateFunc(Object manager) {
      this.manager = manager;
   }

   @Override
   public final Object call(Object value) {
      return ((AppListManager) this.manager).loadLocalUpdates((Boolean) value);
   }
}
