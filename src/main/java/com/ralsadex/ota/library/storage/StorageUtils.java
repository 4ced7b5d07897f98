/*
 * Finds storage for downloads. getExternalDataDirs lists the per-app external data directories it
 * can create and write, or the external storage root before Lollipop. chooseSaveLocation asks
 * getValidVolumes for mounted volumes with enough space, as computed by getAvailableSpace. It
 * returns null when none qualify, the app's internal data directory when a primary volume
 * qualifies, and otherwise the first qualifying volume's path.
 */
package com.ralsadex.ota.library.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

@SuppressLint({ "NewApi" })
public class StorageUtils
{
	public static ArrayList<File> getExternalDataDirs()
	{
		final ArrayList<File> list = new ArrayList<File>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			final File[] dataDirs = Environment.buildExternalStorageAndroidDataDirs();
			if (dataDirs != null)
			{
				for (int length = dataDirs.length, i = 0; i < length; ++i)
				{
					final File file = dataDirs[i];
					// A missing directory is created; one that exists or was created but is not
					// writable is only logged and left out.
					if (file != null && (file.exists() || file.mkdirs()))
					{
						if (!file.canWrite())
						{
							Log.i("TAG", "path error " + file.getPath());
						}
						else
						{
							list.add(file);
						}
					}
				}
			}
		}
		else
		{
			list.add(Environment.getExternalStorageDirectory());
		}
		return list;
	}

	public static String chooseSaveLocation(final Context context, final long requiredSize, final long reservedSize)
	{
		final Vector<StorageVolume> validVolumes = getValidVolumes(context, requiredSize, reservedSize);
		Log.d("AbsoluteStorage", "chooseSaveLocation storage list:" + validVolumes);
		if (validVolumes.size() == 0)
		{
			return null;
		}
		// A single valid volume gets the same result the loop below would give.
		if (validVolumes.size() == 1)
		{
			if (validVolumes.get(0).isPrimary())
			{
				return "/data/data/com.ralsadex.ota";
			}
			return validVolumes.get(0).getPath();
		}
		else
		{
			// A primary volume among the candidates means the internal data directory is used
			final Iterator<StorageVolume> iterator = validVolumes.iterator();
			while (iterator.hasNext())
			{
				if (iterator.next().isPrimary())
				{
					return "/data/data/com.ralsadex.ota";
				}
			}
			return validVolumes.get(0).getPath();
		}
	}

	// Mounted volumes whose free space, minus reservedSize, exceeds requiredSize
	private static Vector<StorageVolume> getValidVolumes(final Context context, final long requiredSize, final long reservedSize)
	{
		final StorageVolume[] volumeList = ((StorageManager)context.getSystemService("storage")).getVolumeList();
		final Vector<StorageVolume> vector = new Vector<StorageVolume>();
		for (int length = volumeList.length, i = 0; i < length; ++i)
		{
			final StorageVolume storageVolume = volumeList[i];
			final String path = storageVolume.getPath();
			Log.d("AbsoluteStorage", "chooseSaveLocation storage path = " + path);
			// Example: requiredSize 100 MB, reservedSize 50 MB and 120 MB free give 70 MB, which
			// is not above 100, so the volume is skipped.
			if ("mounted".equals(Environment.getStorageState(storageVolume.getPathFile())) && getAvailableSpace(path, reservedSize) > requiredSize)
			{
				vector.add(storageVolume);
				Log.d("AbsoluteStorage", "valid  path = " + path);
			}
		}
		return vector;
	}

	private static long getAvailableSpace(final String path, final long reservedSize)
	{
		final StatFs statFs = new StatFs(path);
		final long blockSizeLong = statFs.getBlockSizeLong();
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes is
		// 4,096,000, less reservedSize; the result can be negative.
		return statFs.getAvailableBlocksLong() * blockSizeLong - reservedSize;
	}

	public static File translateEmulatedPath(final File file) {
		return Environment.maybeTranslateEmulatedPathToInternal(file);
	}


}
