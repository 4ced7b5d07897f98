/*
 * Probes the classpath: if JUnit is present it returns 2 for a test; otherwise, if
 * android.os.Build is present it returns 1 for Android; otherwise it returns 0.
 */
package com.ralsadex.ota.common;

class RuntimeDetector {

    // 2: unit test, 1: Android, 0: neither
    public static int detectRuntime() {
        try {
            Class.forName("org.junit.Test");
            return 2;
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName("android.os.Build");
            return 1;
        } catch (ClassNotFoundException e) {
        }
        return 0;
    }

}
