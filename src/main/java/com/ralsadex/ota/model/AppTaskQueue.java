/*
 * Keeps a first-in first-out list of AppUpdateInfo items behind the queue's own lock, with every
 * public method synchronized. No two items share an id: enQueue returns false and addAtFirst does
 * nothing when the id is present, and otherwise addAtFirst puts the item at the head.
 */
package com.ralsadex.ota.model;

import java.util.Iterator;
import java.util.LinkedList;

public class AppTaskQueue
{
	private LinkedList<AppUpdateInfo> list;

	public AppTaskQueue()
	{
		this.list = new LinkedList<AppUpdateInfo>();
	}

	public synchronized void clear()
	{
		this.list.clear();
	}


	public synchronized boolean QueueEmpty()
	{
		return this.list.isEmpty();
	}


	public synchronized boolean enQueue(final AppUpdateInfo info)
	{
		if (this.alreadyHas(info))
		{
			return false;
		}
		this.list.addLast(info);
		return true;
	}

	public synchronized boolean removeItem(final AppUpdateInfo update) {
		final Iterator<AppUpdateInfo> iterator = this.list.iterator();
		int index = 0;
		while (iterator.hasNext())
		{
			if (update.getAppId() == iterator.next().getAppId())
			{
				// Removing by index and returning at once avoids touching the iterator after the
				// list changes.
				this.list.remove(index);

				return true;
			}
			++index;
		}
		return false;
	}


	/**
	 * Unsynchronized, so it is only called from synchronized methods that already hold the lock.
	 */
	private boolean alreadyHas(final AppUpdateInfo appUpdateInfo)
	{
		final Iterator<AppUpdateInfo> iterator = this.list.iterator();
		while (iterator.hasNext())
		{
			if (iterator.next().id == appUpdateInfo.id)
			{
				return true;
			}
		}
		return false;
	}


	public synchronized AppUpdateInfo deQueue()
	{
		if (this.list.isEmpty())
		{
			return null;
		}
		return this.list.removeFirst();
	}


	public synchronized void addAtFirst(final AppUpdateInfo info)
	{
		if (this.alreadyHas(info))
		{
			return;
		}
		this.list.addFirst(info);
	}


	public synchronized int QueueLength()
	{
		return this.list.size();
	}


	public synchronized AppUpdateInfo QueuePeek()
	{
		// Unlike deQueue, which returns null, this throws NoSuchElementException on an empty
		// queue.
		return this.list.getFirst();
	}

	@Override
	public synchronized String toString()
	{
		final StringBuilder sb = new StringBuilder();
		final int size = this.list.size();
		sb.append("LIST IS COUNT ").append(size);
		for (AppUpdateInfo appUpdateInfo : this.list) {
			sb.append(" ");
			sb.append(appUpdateInfo.getPackageName());
		}
		return sb.toString();
	}


}
