/*
 * Reports whether a debug token is present. It looks up a platform class by name and calls that
 * class's static isTokenPresent method through reflection.
 */
package com.ralsadex.ota.utils;

import java.lang.reflect.Method;

public class DebugTokenChecker {

    private static Class<?> debugTokenClass = null;
    private static boolean tokenPresent = false;

    public static boolean isTokenPresent(){
        // Only a true result is cached. While the answer is false, including when the class is
        // absent or the call fails, every call repeats the lookup and the invocation.
        if (!tokenPresent) {
            try {
                debugTokenClass = Class.forName("com.tct.util.DebugToken");
            } catch (ClassNotFoundException e) {
                Logger.debug("TokenCheckUtil", "ClassNotFoundException!");
                e.printStackTrace();
            }
            Logger.debug("TokenCheckUtil", "relectClassInfo: " + debugTokenClass);
            if (debugTokenClass != null) {
                try {
                    Method isTokenMethod = debugTokenClass.getDeclaredMethod("isTokenPresent");
                    tokenPresent = (Boolean) isTokenMethod.invoke(null);
                } catch (Exception e) {
                    Logger.debug("TokenCheckUtil", "isTokenPresent Unexpected occurred!");
                    e.printStackTrace();
                }
            }
        }
        Logger.debug("TokenCheckUtil", "isTokenPresent: " + tokenPresent);
        return tokenPresent;
    }
}
