package com.ralsadex.ota.library;

import android.content.pm.a;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delete-side counterpart of InstallObserver: awaitFinished blocks until finished is true and
 * ignores interrupts.
 */
class DeleteObserver extends a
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


}
