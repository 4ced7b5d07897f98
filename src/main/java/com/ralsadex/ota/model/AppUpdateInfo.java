/*
 * Extends App with download and update state: status, follow flag, downloaded size, cancel flag,
 * download path, notify flag and a control value. getUri builds a content URI from the row id.
 * toValues gives a full column set, while getUpdateValues omits the id and the state columns. The
 * Parcel form adds five state fields after App's.
 */
package com.ralsadex.ota.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralsadex.ota.provider.Ota;

public class AppUpdateInfo extends App
{
	private int updateStatus;
	/**
	 * Public, like App's fields, and read by toString and the Parcel but by neither ContentValues
	 * builder.
	 */
	public long downloadSize;
	private int cancel;
	public static final Parcelable.Creator<AppUpdateInfo> CREATOR;
	private String path;
	private int notify;
	private int columnControl;
	private int isFollowing;

	public int getIsFollowing()
	{
		return this.isFollowing;
	}

	public void setIsFollowing(final int isFollowing)
	{
		this.isFollowing = isFollowing;
	}

	public AppUpdateInfo()
	{
		this.updateStatus = Ota.App.STATUS_IDLE;
		this.columnControl = Ota.App.CONTROL_PENDING;
		this.notify = 0;
	}

	public int getUpdateStatus()
	{
		return this.updateStatus;
	}

	public int getCancelStatus()
	{
		return this.cancel;
	}

	public void setCancelStatus(final int cancel)
	{
		this.cancel = cancel;
	}


	public void setUpdateStatus(final int updateStatus)
	{
		this.updateStatus = updateStatus;
	}


	public long getDownloadSize()
	{
		return this.downloadSize;
	}


	public void setDownloadSize(final long downloadSize)
	{
		this.downloadSize = downloadSize;
	}


	public int getColumnControl()
	{
		return this.columnControl;
	}


	public void setColumnControl(final int columnControl)
	{
		this.columnControl = columnControl;
	}


	public String getDownloadPath()
	{
		return this.path;
	}


	public void setDownloadPath(final String path)
	{
		this.path = path;
	}


	public int getIsNotify()
	{
		return this.notify;
	}


	public void setIsNotify(final int notify)
	{
		this.notify = notify;
	}


	public Uri getUri()
	{
		final long id = this.getId();
		// An id below 1 is only logged; the URI is still built with it, e.g. id 0 appends /0.
		if (this.getId() < 1L) {
			Log.e("error", "URI ERROR ID = " + id);
		}
		return ContentUris.withAppendedId(Ota.App.CONTENT_URI, id);
	}


	public ContentValues toValues()
	{
		final ContentValues contentValues = new ContentValues();
		// Keys are the column names; id here is the app id, not the row id from getId.
		contentValues.put("id", this.getAppId());
		contentValues.put("appName", this.getName());
		contentValues.put("apkPackName", this.getPackageName());
		contentValues.put("versionCode", this.getVersionCode());
		contentValues.put("versionName", this.getVersionName());
		// Stored as a long from getSize, so an empty appSize writes 0.
		contentValues.put("appSize", this.getSize());
		contentValues.put("appUrl", this.getApk());
		contentValues.put("appIcon", this.getIcon());
		contentValues.put("is_follow", this.isFollowing);
		contentValues.put("update_status", this.updateStatus);
		contentValues.put("control", this.columnControl);
		// data is written as an empty string.
		contentValues.put("data", "");
		contentValues.put("notify", this.notify);
		// Reads appDetail directly, the same value getDescription returns here.
		contentValues.put("description", this.appDetail);
		contentValues.put("installFlag", this.installFlag);
		contentValues.put("appContent", this.appContent);
		contentValues.put("md5", this.getMd5());
		contentValues.put("isStart", this.getIsStart());
		contentValues.put("service", this.getService());
		return contentValues;
	}

	@Override
	public String toString()
	{
		return super.toString() + ", updateStatus:" + this.updateStatus + ", downloadSize:" + this.downloadSize + ", " + this.notify + " CANCEL STATE " + this.getCancelStatus();
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		super.writeToParcel(parcel, flags);
		// Writes after App's fields; cancel and the download path are not written, so a parceled
		// copy has them at their defaults.
		parcel.writeInt(this.updateStatus);
		parcel.writeInt(this.isFollowing);
		parcel.writeLong(this.downloadSize);
		parcel.writeInt(this.notify);
		parcel.writeInt(this.columnControl);
	}

	@Override
	public void readFromParcel(final Parcel parcel, final int flags)
	{
		// Reads in the same order as writeToParcel, after App's fields.
		super.readFromParcel(parcel, flags);
		this.updateStatus = parcel.readInt();
		this.isFollowing = parcel.readInt();
		this.downloadSize = parcel.readLong();
		this.notify = parcel.readInt();
		this.columnControl = parcel.readInt();
	}

	/**
	 * Unlike toValues, leaves out id, is_follow, update_status, control, data and notify.
	 */
	public ContentValues getUpdateValues() {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("appName", this.getName());
		contentValues.put("apkPackName", this.getPackageName());
		contentValues.put("versionCode", this.getVersionCode());
		contentValues.put("versionName", this.getVersionName());
		contentValues.put("description", this.getDescription());
		contentValues.put("appContent", this.getAppContent());
		contentValues.put("appSize", this.getSize());
		contentValues.put("appUrl", this.getApk());
		contentValues.put("appIcon", this.getIcon());
		contentValues.put("installFlag", this.installFlag);
		contentValues.put("md5", this.getMd5());
		contentValues.put("isStart", this.getIsStart());
		contentValues.put("service", this.getService());
		return contentValues;
	}

	static
	{
		CREATOR = new AppUpdateInfoCreator();
	}
}
