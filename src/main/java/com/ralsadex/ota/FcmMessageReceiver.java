/*
 * Reacts to broadcasts with action ACTION_MESSAGE. It parses the FotaType extra as a message type
 * and hands it to PushMessageHandler on the main thread, through a one-value observable built by
 * IntegerEmitter.
 */
package com.ralsadex.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.ota.utils.Logger;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

final class FcmMessageReceiver extends BroadcastReceiver {
	final OtaApp app;

	FcmMessageReceiver(OtaApp app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent pushintent) {
		// Broadcasts with any other action are ignored.
		if ("ACTION_MESSAGE".equals(pushintent.getAction())) {
			String msg = pushintent.getStringExtra("FotaType");
			Logger.info(OtaApp.TAG, " FCM message from push " + msg);
			try {
				// A missing or non-numeric extra makes parseInt throw; the catch prints the trace
				// and nothing is dispatched.
				final int msgType = Integer.parseInt(msg);
				// observeOn moves delivery of the value to the main thread, where the handler does
				// its work.
				Observable.create(new IntegerEmitter(this,msgType)).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new PushMessageHandler(this,msgType,pushintent,context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
