/*
 * Holds one integer resource identifier, the one for the app name.
 */
package com.ralsadex.ota.library;

public final class R$string
{
	public static final int app_name = 0x7f08021b;
}
