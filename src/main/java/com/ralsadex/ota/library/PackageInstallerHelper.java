/*
 * Installs an APK file or uninstalls a package, blocking until the result arrives and returning it
 * as a Bundle with result 200 when the code is 1 and 493 otherwise. installApk writes the file
 * into a PackageInstaller session whose status broadcast reaches installObserver; uninstallPackage
 * passes deleteObserver to deletePackage. Each observer is reused, so its finished flag is reset
 * before every call.
 */
package com.ralsadex.ota.library;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.OtaApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageInstallerHelper
{
	final InstallObserver installObserver;
	private PackageManager packageManager;
	final DeleteObserver deleteObserver;
	/**
	 * Filled by InstallObserver from the session's status message, or by installPackage with the
	 * IOException message.
	 */
	public String errorMessage;

	public PackageInstallerHelper(final PackageManager packageManager)
	{
		this.installObserver = new InstallObserver(this);
		this.deleteObserver = new DeleteObserver(this);
		this.packageManager = packageManager;
	}

	public Bundle installApk(final Uri uri)
	{
		// Blocks the calling thread until this install's callback fires.
		this.installObserver.finished.set(false);
		installPackage(uri);
		// Must not run on the main thread: the receiver is registered without a handler, so its
		// broadcast is delivered there and the wait would never end.
		this.installObserver.awaitFinished();
		final int returnCode = this.installObserver.getReturnCode();
		final Bundle bundle = new Bundle();
		Log.i("PackageInstaller", " installPakcage " + uri + " status " + returnCode);
		bundle.putInt("erro_code", returnCode);
		// Example: success arrives as 1 and gives 200; STATUS_FAILURE arrives as -1 and gives 493,
		// plus erro_msg if a message is set.
		if (returnCode != 1)
		{
			bundle.putInt("result", 493);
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
		this.deleteObserver.finished.set(false);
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

	/**
	 * Writes the APK into a PackageInstaller session (a full install replaces the package) whose
	 * status reaches installObserver.
	 */
	private void installPackage(final Uri uri)
	{
		final PackageInstaller installer = this.packageManager.getPackageInstaller();
		try
		{
			final int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			try (PackageInstaller.Session session = installer.openSession(sessionId))
			{
				// The Uri's path is opened as a local file, so the Uri must name a file path.
				try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = session.openWrite("base.apk", 0, -1))
				{
					final byte[] buffer = new byte[65536];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
					session.fsync(out);
				}
				session.commit(statusReceiver(this.installObserver));
			}
		}
		catch (IOException e)
		{
			this.errorMessage = e.getMessage();
			// Reports -1 directly so awaitFinished in installApk returns instead of waiting for a
			// broadcast that will not come.
			this.installObserver.packageInstalled(uri.getPath(), -PackageInstaller.STATUS_FAILURE);
		}
	}

	/**
	 * Registers the observer for an action of its own and returns the IntentSender that the
	 * installer sends the status to.
	 */
	static IntentSender statusReceiver(final BroadcastReceiver observer)
	{
		final Context context = OtaApp.getInstance();
		// The identity hash gives each observer instance its own action, so broadcasts for one do
		// not match another's filter.
		final String action = observer.getClass().getName() + "." + System.identityHashCode(observer);
		context.registerReceiver(observer, new IntentFilter(action));
		// FLAG_MUTABLE lets the installer add the status extras to the intent; setPackage keeps
		// the broadcast within this app.
		return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
	}
}
