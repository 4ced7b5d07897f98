package com.ralsadex.ota.library;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.RemoteException;
import android.view.WindowManagerGlobal;

import com.ralsadex.ota.OtaApp;

public class KeyguardHelper
{
	/**
	 * Public form of the hidden IWindowManager.dismissKeyguard(): a KeyguardManager lock that hides
	 * the keyguard (needs DISABLE_KEYGUARD).
	 */
	public static final void dismissKeyguard2()
	{
		((KeyguardManager) OtaApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock(KeyguardHelper.class.getSimpleName()).disableKeyguard();
	}


	/**
	 * A failed remote call reports false, so the keyguard then reads as unlocked.
	 */
	public static final boolean isKeyguardLocked2()
	{
		try
		{
			return WindowManagerGlobal.getWindowManagerService().isKeyguardLocked();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
