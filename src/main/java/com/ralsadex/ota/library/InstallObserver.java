package com.ralsadex.ota.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the install callback (the PackageInstaller session's status broadcast) and lets another
 * thread block until it arrives.
 */
class InstallObserver extends BroadcastReceiver
{
	final PackageInstallerHelper owner;
	final AtomicBoolean finished;
	String packageName;
	int returnCode;

	InstallObserver(final PackageInstallerHelper owner)
	{
		this.owner = owner;
		this.finished = new AtomicBoolean();
	}

	/**
	 * Interrupts are ignored and the flag is re-checked after each wake, so this returns only once
	 * finished is true.
	 */
	public void awaitFinished()
	{
		synchronized (this.finished)
		{
			while (!this.finished.get()) {
				try
				{
					this.finished.wait();
				}
				catch (InterruptedException ex) {}
			}
		}
	}


	int getReturnCode()
	{
		return this.returnCode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		// Without the install permission the user is asked first; the final status comes after.
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION)
		{
			context.startActivity(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		context.unregisterReceiver(this);
		this.owner.errorMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
		// Success is passed as 1, the code installApk reads as installed; a failure status is passed
		// negated, so it never reads as 1.
		packageInstalled(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME), status == PackageInstaller.STATUS_SUCCESS ? 1 : -status);
	}

	public void packageInstalled(final String packageName, final int returnCode)
	{
		Log.i("PackageInstaller", "installPakcage " + packageName + " returnCode " + returnCode + " MSG ");
		// The fields are written under the same lock the waiter uses, so getReturnCode after
		// awaitFinished sees these values.
		synchronized (this.finished)
		{
			this.returnCode = returnCode;
			this.packageName = packageName;
			this.finished.set(true);
			this.finished.notifyAll();
		}
	}


}
