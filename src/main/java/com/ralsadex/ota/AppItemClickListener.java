package com.ralsadex.ota;

import android.view.View;

import com.ralsadex.ota.model.AppUpdateInfo;

/**
 * a per-view listener that relays the clicks to the adapter.
 */
class AppItemClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	AppUpdateInfo info;

	/**
	 * constructor
	 */
	public AppItemClickListener(AppListAdapter adapter,
			AppUpdateInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// ignore clicks that come within a second of the previous one
		if (System.currentTimeMillis() - adapter.lastClickItemTime > 1000) {
			// The time lives on the shared adapter, so the one-second window spans every item's
			// listener, not just this one.
			adapter.lastClickItemTime = System.currentTimeMillis();
			adapter.sendMessage(info,
					AppListAdapter.MSG_LIST_ITEM_CLICK);

		}
	}
}
