/*
 * Loads the list of upgrade files off the main thread, either rebuilding it after deleting the
 * saved info or reading the saved list. The result goes to the activity unless the activity is
 * finishing.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.SDcardUtil;

import java.util.ArrayList;
import java.util.HashMap;

class SdcardLoadTask extends AsyncTask<Boolean, Void, Object> {
	final SDcardUpgradeActivity activity;
	private SDcardUtil storageHelper;
	private Context context;

	public SdcardLoadTask(SDcardUpgradeActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		storageHelper = SDcardUtil.getInstance(context);
	}

	@Override
	protected Object doInBackground(Boolean... params) {
		// execute must be passed a non-null Boolean; with no argument, or with null, this line
		// throws.
		boolean isReLoad = params[0].booleanValue();
		Logger.debug("SDcardUpgradeActivity", "doInBackground");
		storageHelper.getUpgradeList();
		if (isReLoad) {
			// A reload deletes the saved info, rescans the files, then reads the list again.
			storageHelper.deleteUpgradeInfo();
			storageHelper.refreshUpgradeFiles(context);
			return storageHelper.getUpgradeList();
		} else {
			return storageHelper.loadUpgradeList();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// A closing activity is left alone, so no views are updated after it starts finishing.
		if (activity.isFinishing()) {
			return;
		}

		// The result must be an ArrayList, or null, for this cast to succeed.
		activity.items = (ArrayList<HashMap<String, Object>>) result;

		activity.showList(activity.items);
	}

}
