package com.ralsadex.ota.library;

import android.content.pm.IPackageInstallObserver;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the install callback and lets another thread block until it arrives.
 */
class InstallObserver implements IPackageInstallObserver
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
	public void packageInstalled(final String packageName, final int returnCode) throws RemoteException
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

	@Override
	public IBinder asBinder()
	{
		return null;
	}


}
