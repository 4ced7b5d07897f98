package com.ralsadex.ota.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delete-side counterpart of InstallObserver: awaitFinished blocks until finished is true and
 * ignores interrupts.
 */
class DeleteObserver extends BroadcastReceiver
{
	final PackageInstallerHelper owner;
	final AtomicBoolean finished;
	int returnCode;

	DeleteObserver(final PackageInstallerHelper owner)
	{
		this.finished = new AtomicBoolean();
		this.owner = owner;
	}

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

	/**
	 * The uninstall's status broadcast, as InstallObserver.onReceive.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		if (status == PackageInstaller.STATUS_PENDING_USER_ACTION)
		{
			context.startActivity(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		context.unregisterReceiver(this);
		// 1 is the old DELETE_SUCCEEDED; a failure status is passed negated.
		packageDeleted(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME), status == PackageInstaller.STATUS_SUCCESS ? 1 : -status);
	}

	public void packageDeleted(final String packageName, final int returnCode)
	{
		synchronized (this.finished)
		{
			this.returnCode = returnCode;
			this.finished.set(true);
			this.finished.notifyAll();
		}
	}


}
