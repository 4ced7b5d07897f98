/*
 * Acts on a push message type on the main thread. Type 1 checks for a firmware update unless
 * auto-update is blocked, 2 resets settings, and 3 clears presenter state, the app table and the
 * default preferences. Type 4 passes a package name to FotaPushService, and 5 tells the app
 * download manager to stop; anything else is only logged.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralsadex.ota.downloadengine.AppForceInstallManager;
import com.ralsadex.ota.firmware.UpdateConditions;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.FotaPushService;
import com.ralsadex.ota.utils.Logger;

final class PushMessageHandler implements rx.functions.Action1<Integer> {
	final FcmMessageReceiver receiver;
	final int msgType;
	final Intent intent;
	final Context context;

	PushMessageHandler(FcmMessageReceiver receiver, int msgType, Intent intent, Context context) {
		this.receiver = receiver;
		this.msgType = msgType;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void call(Integer integer) {
		String packageName = null;
		switch (msgType) {
			case 1:
				int blockType = UpdateConditions.checkAutoUpdateBlock(OtaApp.getInstance());
				// Only a block result of 0 starts the check; any other value skips it without a
				// log.
				if (blockType == 0) {
					FirmwarePresenter.getInstance().checkUpdate(receiver.app.getApplicationContext(), true);
				}
				break;
			case 2:
				FirmwarePresenter.getInstance().resetSettings(receiver.app.getApplicationContext());
				break;
			case 3:
				FirmwarePresenter.getInstance().clear(0);
				// Null selection arguments delete every row of the app table.
				OtaApp.getInstance().getContentResolver().delete(Ota.App.CONTENT_URI, null, null);
				// Clears every key in the default preferences through an asynchronous apply,
				// including the advanced-mode flag that AdvancedModeClickListener stores there.
				PreferenceManager.getDefaultSharedPreferences(OtaApp.getInstance()).edit().clear().apply();
				break;
			case 4:
				// The package name comes from the original push intent, not from the emitted
				// value.
				packageName = intent.getStringExtra("PackageName");
				if (packageName != null) {
					Intent i = new Intent(context, FotaPushService.class);
					// The service action is set to "4", the same number as the message type.
					i.setAction("4");
					i.putExtra("PackageName", packageName);
					receiver.app.startService(i);
				} else {
					Logger.info(OtaApp.TAG, "push " + "--packageName ==null-- ");
				}
				break;
			case 5:
				AppForceInstallManager.getDonwloadManger().networkDisconnected(30);
				Logger.info(OtaApp.TAG, "CLEAR_AOTA_DOWNLOADTASK ");
				break;
			default:
				Logger.info(OtaApp.TAG, " msg " + msgType);
				break;
		}
	}
}
