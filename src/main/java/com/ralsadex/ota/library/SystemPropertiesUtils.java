/*
 * Reads Android system properties: plain string and integer lookups, plus two checks, one for
 * ro.ecid equal to 50 and one for ro.crypto.type equal to block.
 */
package com.ralsadex.ota.library;

import android.os.SystemProperties;

public class SystemPropertiesUtils
{
	public static String getProperty(final String key)
	{
		return SystemProperties.get(key);
	}

	public static int getIntProperty(final String key, final int def)
	{
		return SystemProperties.getInt(key, def);
	}

	public static boolean isTargetEcid()
	{
		return SystemProperties.getInt("ro.ecid", -1 ) == 50;
	}

	public static boolean isBlockEncrypted()
	{
		return SystemProperties.get("ro.crypto.type") != null ? SystemProperties.get(
				"ro.crypto.type").equals("block") : false;
	}

}
