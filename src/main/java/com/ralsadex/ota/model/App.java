/*
 * Holds one app entry: two ids, name, package, versions, size, icon and URL strings, text fields,
 * install flag, md5, isStart and service, plus the app_list name constant. Instances sort by the
 * id field and travel through a Parcel. writeToParcel writes twelve of the fields in a fixed
 * order, and readFromParcel, which subclasses extend, reads them back the same way.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class App implements Parcelable, Comparable<App>
{

	public static final String JSON_ARRAY_NAME = "app_list";
	public String appSize;
	public String appIcon;
	public String appUrl;
	public String apkPackName;
	/**
	 * Row id, read by getId and setId, distinct from the id field that getAppId returns.
	 */
	public long mId;
	public String appName;
	public String versionName;
	public String versionCode;
	public String appDetail;
	public String appContent;
	public static final Parcelable.Creator<App> CREATOR;
	public int installFlag;
	public String md5;
	/**
	 * The id used by getAppId, compareTo and the duplicate checks in AppTaskQueue.
	 */
	public long id;
	public int isStart;
	public String service;

	public String getService()
	{
		return this.service;
	}

	public void setService(final String service)
	{
		this.service = service;
	}

	public int getIsStart()
	{
		return this.isStart;
	}

	public void setIsStart(final int isStart)
	{
		this.isStart = isStart;
	}

	public String getMd5()
	{
		return this.md5;
	}

	public void setMd5(final String md5)
	{
		this.md5 = md5;
	}

	public String getDescription()
	{
		return this.appDetail;
	}

	public void setDescription(final String appDetail)
	{
		this.appDetail = appDetail;
	}

	public String getAppContent()
	{
		return this.appContent;
	}

	public void setAppContent(final String appContent)
	{
		this.appContent = appContent;
	}

	@Override
	public int compareTo(final App app)
	{
		// Orders by the id field through the two ids' difference cast to int; e.g. ids 3 and 7
		// give -4, so 3 sorts first.
		return (int)(this.getAppId() - app.getAppId());
	}

	@Override
	public String toString()
	{
		return "App [mId=" + this.mId + ", id=" + this.id + ", appName=" + this.appName + ", apkPackName=" + this.apkPackName + this.versionName + ", appSize=" + this.appSize + "]";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		// md5, isStart and service are not written, so a parceled copy has them at their defaults.
		parcel.writeLong(this.mId);
		parcel.writeLong(this.id);
		parcel.writeString(this.appName);
		parcel.writeString(this.apkPackName);
		parcel.writeString(this.versionCode);
		parcel.writeString(this.versionName);
		parcel.writeString(this.appSize);
		parcel.writeString(this.appUrl);
		parcel.writeString(this.appIcon);
		parcel.writeString(this.appDetail);
		parcel.writeString(this.appContent);
		parcel.writeInt(this.installFlag);
	}

	/**
	 * Not part of Parcelable; it must read the same fields in the same order as writeToParcel, and
	 * subclasses call it before reading their own fields.
	 */
	public void readFromParcel(final Parcel parcel, final int flags)
	{
		this.mId = parcel.readLong();
		this.id = parcel.readLong();
		this.appName = parcel.readString();
		this.apkPackName = parcel.readString();
		this.versionCode = parcel.readString();
		this.versionName = parcel.readString();
		this.appSize = parcel.readString();
		this.appUrl = parcel.readString();
		this.appIcon = parcel.readString();
		this.appDetail = parcel.readString();
		this.appContent = parcel.readString();
		this.installFlag = parcel.readInt();
	}

	public long getId()
	{
		return this.mId;
	}

	public void setId(final long mId)
	{
		this.mId = mId;
	}

	public long getAppId()
	{
		return this.id;
	}

	public void setAppId(final long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return this.appName;
	}

	public void setName(final String appName)
	{
		this.appName = appName;
	}

	public String getPackageName()
	{
		return this.apkPackName;
	}

	public void setPackageName(final String apkPackName)
	{
		this.apkPackName = apkPackName;
	}

	public String getVersionCode()
	{
		return this.versionCode;
	}

	public void setVersionCode(final String versionCode)
	{
		this.versionCode = versionCode;
	}

	public String getVersionName()
	{
		return this.versionName;
	}

	public void setVersionName(final String versionName)
	{
		this.versionName = versionName;
	}

	/**
	 * Parses the stored string; null or empty gives 0, e.g. "2048" gives 2048, while a non-numeric
	 * string throws NumberFormatException.
	 */
	public long getSize()
	{
		return !TextUtils.isEmpty(this.appSize) ? Long.valueOf(this.appSize) : 0;
	}

	public void setSize(final long size)
	{
		// Size is kept as its decimal string, which getSize parses back.
		this.appSize = String.valueOf(size);
	}

	public String getApk()
	{
		return this.appUrl;
	}

	public void setApk(final String appUrl)
	{
		this.appUrl = appUrl;
	}

	public String getIcon()
	{
		return this.appIcon;
	}

	public void setIcon(final String appIcon)
	{
		this.appIcon = appIcon;
	}

	public int getInstallFlag()
	{
		return this.installFlag;
	}

	public void setInstallFlag(final int installFlag)
	{
		this.installFlag = installFlag;
	}

	static
	{
		CREATOR = new AppCreator();
	}
}
