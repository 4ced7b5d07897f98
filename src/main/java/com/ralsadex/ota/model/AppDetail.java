/*
 * Extends App with a description, permission text and screenshot array, appended to the Parcel
 * after App's fields and read back in the same order. Its getDescription reads its own
 * mDescription, not App's appDetail field. Columns holds the key names for these fields.
 */
package com.ralsadex.ota.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDetail extends App
{
	public static final String JSON_ARRAY_NAME = "app";
	private String mPermissionInfos;
	private String mDescription;
	private String mScreenshot[] = null;

	public static final Parcelable.Creator<AppDetail> CREATOR = new AppDetailCreator();

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(mDescription);
		parcel.writeString(mPermissionInfos);
		// A null array is written as length -1, which createStringArray reads back as null.
		parcel.writeStringArray(mScreenshot);

	}

	public void readFromParcel(Parcel parcel, int flags) {
		super.readFromParcel(parcel, flags);
		mDescription = parcel.readString();
		mPermissionInfos = parcel.readString();
		mScreenshot = parcel.createStringArray();

	}

	public String getPermission() {
		return mPermissionInfos;
	}

	public void setPermission(String permissionInfos) {
		mPermissionInfos = permissionInfos;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String[] getScreenshot() {
		return mScreenshot;
	}

	public void setScreenshot(String[] screenshot) {
		mScreenshot = screenshot;
	}

	public String toString() {
		String tostring = super.toString() + ", appDetail:" + mDescription + ", mPermissionInfos:" + mPermissionInfos;

		// Screenshot entries are appended directly with no separator; a null array adds nothing.
		if (mScreenshot != null) {
			for (int i = 0; i < mScreenshot.length; i++) {
				tostring = tostring + mScreenshot[i];
			}
		}
		return tostring;
	}

	/**
	 * DESCRIPTION names appDetail, the same name as App's field, while getDescription here reads
	 * mDescription.
	 */
	public class Columns {
		public static final String CONTENT = "appContent";
		public static final String PERMISSION = "appPermission";
		public static final String SCREENSHOT = "appImgs";
		public static final String DESCRIPTION = "appDetail";
	}

}
