/*
 * Describes one APK file (label, package, versions, size, date, icon, path and a has-install flag)
 * and carries it across a Parcel. writeToParcel writes the fields in a fixed order, with the icon
 * as its Bitmap. The Parcel constructor reads them back in that same order and wraps the Bitmap in
 * a new BitmapDrawable. CREATOR is the entry point the framework uses to rebuild an instance.
 */
package com.ralsadex.ota.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkInfo implements Parcelable
{
	private String mName;
	private String mPackageName;
	private String mVersionName;
	private int mVersionCode;
	private long mSize;
	private String mDate;
	private Drawable mIcon;
	private String mApkPath;
	private boolean mHasInstall;
	public static final Parcelable.Creator<ApkInfo> CREATOR;

	public void setName(final String mName)
	{
		this.mName = mName;
	}


	public String getName()
	{
		return this.mName;
	}


	public void setPackageName(final String mPackageName)
	{
		this.mPackageName = mPackageName;
	}


	public String getPackageName()
	{
		return this.mPackageName;
	}


	public void setVersionCode(final int mVersionCode)
	{
		this.mVersionCode = mVersionCode;
	}


	public int getVersionCode()
	{
		return this.mVersionCode;
	}


	public void setVersionName(final String mVersionName)
	{
		this.mVersionName = mVersionName;
	}


	public String getVersionName()
	{
		return this.mVersionName;
	}


	public void setSize(final long mSize)
	{
		this.mSize = mSize;
	}


	public long getSize()
	{
		return this.mSize;
	}


	public void setDate(final String mDate)
	{
		this.mDate = mDate;
	}


	public String getDate()
	{
		return this.mDate;
	}


	public void setIcon(final Drawable mIcon)
	{
		this.mIcon = mIcon;
	}


	public Drawable getIcon()
	{
		return this.mIcon;
	}


	public void setApkPath(final String mApkPath)
	{
		this.mApkPath = mApkPath;
	}


	public String getApkPath()
	{
		return this.mApkPath;
	}


	public void setHasInstall(final boolean mHasInstall)
	{
		this.mHasInstall = mHasInstall;
	}


	public boolean getHasInstall()
	{
		return this.mHasInstall;
	}

	@Override
	public String toString()
	{
		return "ApkInfo mName = " + this.mName + ", mPackageName = " + this.mPackageName + ", mVersionName = " + this.mVersionName + ", appSize = " + this.mSize + ", mIcon = " + this.mIcon + ", mApkPath = " + this.mApkPath + ", mHasInstall = " + this.mHasInstall + ", mDate = " + this.mDate + "]";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags)
	{
		parcel.writeString(this.mName);
		parcel.writeString(this.mPackageName);
		parcel.writeString(this.mVersionName);
		parcel.writeInt(this.mVersionCode);
		parcel.writeLong(this.mSize);
		parcel.writeString(this.mDate);
		// The icon must be a non-null BitmapDrawable, since it is cast and its Bitmap written; any
		// other Drawable throws ClassCastException.
		parcel.writeParcelable(((BitmapDrawable)this.mIcon).getBitmap(), flags);
		parcel.writeString(this.mApkPath);
		// The boolean goes out as one byte, 1 or 0, and any non-zero byte reads back as true.
		parcel.writeByte((byte)(this.mHasInstall ? 1 : 0));
	}

	/**
	 * Leaves every field at its default, for filling through the setters.
	 */
	public ApkInfo()
	{
	}

	/**
	 * Reads must stay in the same order and types as writeToParcel, or every later field is
	 * misread.
	 */
	protected ApkInfo(final Parcel parcel)
	{
		this.mName = parcel.readString();
		this.mPackageName = parcel.readString();
		this.mVersionName = parcel.readString();
		this.mVersionCode = parcel.readInt();
		this.mSize = parcel.readLong();
		this.mDate = parcel.readString();
		final Bitmap icon = parcel.readParcelable(this.getClass().getClassLoader());
		this.mIcon = new BitmapDrawable(icon);
		this.mApkPath = parcel.readString();
		this.mHasInstall = (parcel.readByte() != 0);
	}

	static
	{
		CREATOR = new ApkInfoCreator();
	}
}
