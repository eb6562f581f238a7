/*
 * Finds a screen's entry in a PermissionMeta list, matching screen codes case-insensitively, and
 * reads its enable flag or access list; only the first match counts.
 */
package com.telrolio.app.util;

import com.telrolio.app.model.PermissionAccess;
import com.telrolio.app.model.PermissionMeta;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * False for a null list or no match.
     */
    public static boolean checkEnablePermission(List<PermissionMeta> permissions, String screenCode) {
        if (permissions == null) return false;

        for (PermissionMeta permissionMeta : permissions) {
            if (permissionMeta.getScreenCode().equalsIgnoreCase(screenCode)) {
                return permissionMeta.getEnable() ? true : false;
            }
        }
        return false;
    }

    /**
     * Empty list when nothing matches or the match has no access list; a null permissions list
     * throws.
     */
    public static List<PermissionAccess> getListAccessForScreenCode(List<PermissionMeta> permissions, String screenCode) {

        List<PermissionAccess> accessList = null;
        for (PermissionMeta permissionMeta : permissions) {
            if (permissionMeta.getScreenCode().equalsIgnoreCase(screenCode)) {
                accessList =  permissionMeta.getAccess();
                break;
            }
        }

        if (accessList == null) accessList = new ArrayList<>();

        return accessList;
    }
}
