/*
 * Asks a TelephonyManager object whether multi-SIM is enabled by calling its isMultiSimEnabled
 * method through reflection, returning false on any failure.
 */
package com.ralsadex.mibc.library.telephony;

import com.ralsadex.mibc.library.util.LogUtils;

import java.lang.reflect.Method;

public class MultiSimChecker {

    private static final String TAG = MultiSimChecker.class.getSimpleName();
    /**
     * Static, so each new instance replaces the target object for every instance.
     */
    private static Object telephonyManager = null;
    private static Class<?> telephonyClass = null;
    public MultiSimChecker(Object telephonyManagerObj) {

        try {
            // If the class is not found, telephonyClass stays null and the later lookup fails,
            // giving false.
            telephonyClass = Class
                    .forName("android.telephony.TelephonyManager");
            telephonyManager = telephonyManagerObj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isMultiSimEnabled() {
        boolean result = false;
        try {
            // getDeclaredMethod finds only methods declared on TelephonyManager itself. A missing
            // method, a target of another type or a null return each end in the catch.
            Method isMulti = telephonyClass.getDeclaredMethod("isMultiSimEnabled");
            result = (Boolean) isMulti.invoke(telephonyManager);
        } catch (Exception e) {
            LogUtils.error(TAG, " getDeclaredMethod  error ");
            return false;
        }
        return result;
    }
}
