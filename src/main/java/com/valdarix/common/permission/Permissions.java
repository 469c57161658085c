/*
 * Turns the shared permission set into a String array.
 */
package com.valdarix.common.permission;

import com.valdarix.common.ReplaceManagerTemplate;

import java.util.Set;

public class Permissions {

    public static String[] getPermissions() {

        Set<String> permsSet = ReplaceManagerTemplate.getInstance().getPermissions();
        // The array is sized to the set, so toArray fills it in place in the set's iteration
        // order; an empty set gives an empty array.
        String[] perms = new String[permsSet.size()];
        permsSet.toArray(perms);
        return perms;
    }

}
