/*
 * Finds OTA package files on mounted storage and keeps them in a list of maps, each with the keys
 * external ("1" or "0"), fileName, path and size. The list is saved by Java serialization to
 * upgradeInfo.ser in the app cache directory. refreshUpgradeFiles clears the list and scans each
 * mounted storage root through scanUpgradeFiles. That method keeps files whose name contains JSU
 * and whose device segment matches the handset, and the list is saved when anything was found.
 * loadUpgradeList, removeUpgradeFile and getUpgradeList read or change that same instance list.
 */
package com.ralsadex.ota.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.library.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDcardUtil {
    ArrayList<HashMap<String, Object>> upgradeFileList = new ArrayList<HashMap<String, Object>>();
    private static String logTag = "SDcardUtil";
    private static String placeholderText = "????????";
    private static int bufferSize = 256;
    private static Context appContext = null;
    private static SDcardUtil instance = null;
    private String upgradeInfoPath = null;

    public SDcardUtil(Context context) {
        appContext = context;
        upgradeInfoPath = appContext.getCacheDir().toString() + "/" + "upgradeInfo.ser";
    }

    /**
     * The first context wins: later calls with a different context get the same instance and only
     * log the difference.
     */
    public static SDcardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SDcardUtil(context);
        }else if (appContext != context) {
            Log.d(logTag, "Context about create Util Instance is diff");
        }
        return instance;
    }


    /**
     * Returns how many matching files were seen. With exitflag set, the scan stops at the first
     * match without adding it, so the result is 0 or 1 and the list is unchanged. A null listing
     * or any exception ends the scan and returns the count so far.
     */
    public int scanUpgradeFiles(File dir, boolean isExternal, boolean exitflag) {
        int count = 0;
        File[] list = dir.listFiles();
        try {
            if (list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    File sourceLocation = list[i];
                    // The JSU test ignores case, so "jsu" also passes.
                    if ((sourceLocation.getName().toUpperCase(Locale.ENGLISH).indexOf("JSU") > -1)) {
                        if (matchesHandset(sourceLocation.getName())) {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("external", isExternal ? "1" : "0");
                            item.put("fileName", sourceLocation.getName());
                            item.put("path", sourceLocation.getPath());
                            item.put("size", sourceLocation.length());
                            count++;
                            if (exitflag) {
                                Logger.debug(logTag, "found full package");
                                break;
                            }
                            upgradeFileList.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable directory or an unexpected file name ends the scan
        }
        return count;
    }

    /**
     * Takes the second underscore-separated segment of the file name and the handset string, and
     * splits both at dashes. Their first parts must be equal. The second part must either equal
     * the handset's second part or, when it contains "]", work as a regular expression found in
     * it. For example, "JSU_AB-1[23]_x" matches a handset string "AB-12". A name or handset string
     * without these parts throws, and the caller's catch then ends the scan.
     */
    private boolean matchesHandset(String FileName) {
        String package_Cu = FileName.split("_")[1];
        String handset_Cu = getHandsetInfo();
        String index = "";
        boolean flag = false;
        boolean rst = false;
        Log.d(logTag, "package_Cu :" + package_Cu + "|handset_Cu :" + handset_Cu);
        if (package_Cu.split("-")[0].equals(handset_Cu.split("-")[0])) {
            if (package_Cu.split("-")[1].indexOf("]") > -1) {
                index = package_Cu.split("-")[1];
                int i = index.indexOf("]");
                String reCu1 = index.substring(0, 1);
                String reCu2 = index.substring(1, i + 1);
                String reCu3 = index.substring(i + 1);
                String reCu = reCu1 + reCu2 + reCu3;
                Pattern p = Pattern.compile(reCu);
                Matcher m = p.matcher(handset_Cu.split("-")[1]);
                flag = m.find();
            } else {
                flag = package_Cu.split("-")[1].equals(handset_Cu.split("-")[1]);
            }
            if (flag) {
                rst = true;
            }
        }
        return rst;
    }

    /**
     * Replaces the in-memory list with the one read from the file. When the file is missing or
     * unreadable, the current list is returned unchanged.
     */
    public ArrayList<HashMap<String, Object>> loadUpgradeList() {
        File infoFile = new File(upgradeInfoPath);
        try (FileInputStream fis = new FileInputStream(infoFile);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            try {
                upgradeFileList = (ArrayList<HashMap<String, Object>>) ois.readObject();
                Log.d(logTag, "getUpgradeFileListFromDisk,the mUpgradeFilelist is:" + upgradeFileList);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return upgradeFileList;
    }

    public void deleteUpgradeInfo() {
        File file = new File(upgradeInfoPath);
        if (file.isFile()) {
            file.delete();
        }
    }

    public ArrayList<HashMap<String, Object>> getUpgradeList() {
        Log.d(logTag, "the mUpgradeFilelist is:" + upgradeFileList);
        return upgradeFileList;
    }

    public ArrayList<HashMap<String, Object>> removeUpgradeFile(String path) {
        Log.d(logTag, "removeUpgradeFile mUpgradeFilelist is:" + upgradeFileList + ", path:" + path);
        for (HashMap<String, Object> item : upgradeFileList) {
            String str = item.get("path").toString();
            if (TextUtils.equals(str, path)) {
                upgradeFileList.remove(item);
                // The file is deleted before saving because saveUpgradeList opens it in append
                // mode; otherwise the new list would be written after the old one.
                deleteUpgradeInfo();
                saveUpgradeList();
                break;
            }
        }
        return upgradeFileList;
    }

    public void saveUpgradeList() {
        File infoFilePath = new File(upgradeInfoPath);
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(infoFilePath, true))) {
            oos.writeObject(upgradeFileList);
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getHandsetInfo() {
        return OtaUtils.getDeviceInfo();
    }


    public void refreshUpgradeFiles(Context context) {
        upgradeFileList.clear();
        for (File root : StorageUtils.getExternalDataDirs()) {
            boolean isExternal = true;
            // The directory scanned is two levels above each returned directory, and it is scanned
            // only when its storage is mounted. isExternal records whether that storage is
            // removable.
            File sourceLocation = root.getParentFile().getParentFile();
            String state = Environment.getExternalStorageState(root);
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                isExternal = Environment.isExternalStorageRemovable(root);
                scanUpgradeFiles(sourceLocation, isExternal, false);
            }
        }
        // An empty scan writes nothing, so an earlier saved file stays on disk.
        if (upgradeFileList.size() > 0) {
            saveUpgradeList();
        }
    }
}
