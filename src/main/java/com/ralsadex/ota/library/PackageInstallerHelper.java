package com.ralsadex.ota.library;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Runs package install and delete synchronously, blocking on observer callbacks, and reports the
 * outcome in a Bundle.
 */
public class PackageInstallerHelper
{
	final InstallObserver installObserver;
	private PackageManager packageManager;
	final DeleteObserver deleteObserver;
	public String errorMessage;

	public PackageInstallerHelper(final PackageManager packageManager)
	{
		this.installObserver = new InstallObserver(this);
		this.deleteObserver = new DeleteObserver(this);
		this.packageManager = packageManager;
	}

	public Bundle installApk(final Uri uri)
	{
		// Blocks the calling thread until the install callback fires.
		this.packageManager.installPackage(uri, this.installObserver, 2, null);
		this.installObserver.awaitFinished();
		final int returnCode = this.installObserver.getReturnCode();
		final Bundle bundle = new Bundle();
		Log.i("PackageInstaller", " installPakcage " + uri + " status " + returnCode);
		bundle.putInt("erro_code", returnCode);
		// Return code 1 maps to result 200; any other code maps to 493, and the raw code is always
		// kept under erro_code.
		if (returnCode != 1)
		{
			bundle.putInt("result", 493);
			// The message is added only when something has set a non-empty errorMessage.
			if (!TextUtils.isEmpty(errorMessage)) {
				bundle.putString("erro_msg", errorMessage);
			}
		}
		else
		{
			bundle.putInt("result", 200);
		}
		return bundle;
	}


	public Bundle uninstallPackage(final String packageName)
	{
		// Uses the same blocking pattern as installApk, but never adds an error message.
		this.packageManager.deletePackage(packageName, this.deleteObserver, 0);
		this.deleteObserver.awaitFinished();
		final int returnCode = this.deleteObserver.getReturnCode();
		final Bundle bundle = new Bundle();
		bundle.putInt("erro_code", returnCode);
		if (returnCode != 1) {
			bundle.putInt("result", 493);
		}else {
			bundle.putInt("result", 200);
		}
		return bundle;
	}


}
