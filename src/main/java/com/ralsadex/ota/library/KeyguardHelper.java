/*
 * Static wrappers over the window manager service that dismiss the keyguard or report whether it
 * is locked; a RemoteException is printed, and isKeyguardLocked then returns false.
 */
package com.ralsadex.ota.library;

import android.os.RemoteException;
import android.view.WindowManagerGlobal;

public class KeyguardHelper
{
	public static final void dismissKeyguard()
	{
		try
		{
			WindowManagerGlobal.getWindowManagerService().dismissKeyguard(null, null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}


	public static final boolean isKeyguardLocked()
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
