/*
 * Supplies the shared permission provider. getInstance() first calls ReplaceManager.getInstance()
 * by reflection. If that lookup or call throws, it prints the error and falls back to a lazily
 * created instance of this class.
 */
package com.valdarix.common;

import android.support.annotation.Keep;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

@Keep
public class ReplaceManagerTemplate {
    public static ReplaceManagerTemplate instance;

    public static ReplaceManagerTemplate getInstance(){
        try {
            Class<?> cls = Class.forName("com.valdarix.common.ReplaceManager");
            Method mtd = cls.getMethod("getInstance");
            return (ReplaceManagerTemplate) mtd.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (instance == null) {
            synchronized (ReplaceManagerTemplate.class) {
                if (instance == null) {
                    instance = new ReplaceManagerTemplate();
                }
            }
        }
        return instance;
    }

    public Set<String> getPermissions() {
        // 我们需要的权限
        Set<String> permissList = new HashSet<String>();
        permissList.add("android.permission.READ_PHONE_STATE");
        permissList.add("android.permission.READ_EXTERNAL_STORAGE");
        permissList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        return permissList;
    }

}
