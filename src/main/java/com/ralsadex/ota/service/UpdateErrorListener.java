/*
 * Callback for a failed install and for a battery level too low.
 */
package com.ralsadex.ota.service;

public abstract interface UpdateErrorListener
{
  public abstract void InstallFailed();

  public abstract void BatteryNotEnough();
}
