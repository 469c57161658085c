/*
 * Asks for the permissions from Permissions.getPermissions that the activity does not yet hold,
 * all in one runtime request with code 10000. The user's answers come back to the activity's
 * onRequestPermissionsResult.
 */
package com.valdarix.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：只申请Permissions中尚未授予的权限
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 10000;
    private Activity mActivity;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void requestPermissions() {
        // Below Android 6.0, permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (String permission : Permissions.getPermissions()) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Sends no request when every listed permission is already granted.
        if (!denied.isEmpty()) {
            mActivity.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }
}
