/*
 * Declares a request code and a permission list for callers to read, plus no-argument success and
 * failure callbacks.
 */
package com.valdarix.common.permission;

/**
 * 动态权限申请回调
 */
public interface PermissionInterface {
    
    int getPermissionsRequestCode();
    
    String[] getPermissions();
    
    void requestPermissionsSuccess();
    
    void requestPermissionsFail();
}
