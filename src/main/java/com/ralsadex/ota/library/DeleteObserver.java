/*
 * Lets a thread block until an uninstall result arrives: packageDeleted stores the code, sets
 * finished and notifies, and awaitFinished waits for that. Callers reset finished before each
 * reuse.
 */
package com.ralsadex.ota.library;

import android.content.pm.IPackageDeleteObserver;

import java.util.concurrent.atomic.AtomicBoolean;

class DeleteObserver extends IPackageDeleteObserver.Stub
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
			// Interrupts are swallowed, so only finished turning true ends the wait.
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
