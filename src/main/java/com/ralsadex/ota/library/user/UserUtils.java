/*
 * Tells whether the calling process runs as user 0.
 */
package com.ralsadex.ota.library.user;

import android.os.UserHandle;

public class UserUtils
{
	public static boolean isPrimaryUser()
	{
		return UserHandle.myUserId() == 0;
	}

}
