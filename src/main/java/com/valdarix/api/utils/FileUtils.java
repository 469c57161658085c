/*
 * Resolves the app's external directories by name, for config files and downloads, through the
 * current application.
 */
package com.valdarix.api.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.valdarix.common.DBTLogger;
import com.valdarix.common.UserApp;

public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * 配置文件目录
     */
    public static final String LOCATDIR = "api";


    /**
     * If the external "api" directory is unavailable, getExternalFilesDir can return null. The
     * resulting exception is caught, and the path falls back to the internal files directory, so
     * the result is not null.
     */
    public static String getLocatDirPath() {
        String path = null;
        try {
            path = UserApp.curApp().getExternalFilesDir(LOCATDIR).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            DBTLogger.LogD(TAG, " e : " + e.getMessage());
        }
        if (TextUtils.isEmpty(path)) {
            path = UserApp.curApp().getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Unlike getLocatDirPath, this method has no fallback: it returns null when the external
     * Downloads directory cannot be resolved.
     */
    public static String getExternalDownload() {
        String path = null;
        try {
            path = UserApp.curApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            DBTLogger.LogD(TAG, " e : " + e.getMessage());
        }
        return path;
    }
}
