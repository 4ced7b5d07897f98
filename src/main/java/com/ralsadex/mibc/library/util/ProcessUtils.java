/*
 * Finds the current process's name and tells whether it differs from the app's package name.
 * isOtherProcess tries getCmdlineProcessName first and falls back to getProcessName, which looks
 * up this pid among the ActivityManager's running app processes.
 */
package com.ralsadex.mibc.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {

    /**
     * 判断当前进程是否不是应用的主进程
     *
     * @param context the context of application
     * @return 进程名可获取且与包名不同时返回true，否则返回false
     */
    public static boolean isOtherProcess(Context context) {
        String processName = getCmdlineProcessName();
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(context);
        }
        String packageName = context.getPackageName();
        // For package "com.example.app", a process named "com.example.app:push" gives true. A
        // process with the package's own name gives false, and so does an unknown (empty or null)
        // name.
        return !TextUtils.isEmpty(processName) && !(packageName.equals(processName));
    }

    /**
     * 由系统服务获得此进程名
     *
     * @param context the context
     * @return 获取到当前进程号的名称，否则返回null
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null or empty process list, or no entry with this pid, yields null.
        if (processes == null || processes.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 读取 /proc/{pid}/cmdline 获得当前进程的名称，读取失败时返回null
     */
    public static String getCmdlineProcessName() {
        InputStream inStream = null;
        BufferedReader buffReader = null;

        String name = null;
        int pid = android.os.Process.myPid();
        File cmdline = new File("/proc/" + pid + "/cmdline");
        try {
            inStream = new FileInputStream(cmdline);
            InputStreamReader in = new InputStreamReader(inStream);
            buffReader = new BufferedReader(in);

            // The cmdline file ends the name with NUL bytes. trim() strips them because it removes
            // every char at or below U+0020.
            name = buffReader.readLine();
            if (name != null) {
                name = name.trim();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // The reader is closed before the stream. Both calls accept null when opening failed
            // part way.
            IoUtils.closeQuietly(buffReader);
            IoUtils.closeQuietly(inStream);
        }

        return name;
    }

}
