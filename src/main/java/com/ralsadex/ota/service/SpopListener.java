/*
 * Callback that receives a list of loaded Spop items.
 */
package com.ralsadex.ota.service;

import com.ralsadex.ota.model.Spop;

import java.util.List;

public abstract interface SpopListener
{
  public abstract void onSpopsLoaded(List<Spop> spops);
}
