package com.telrolio.app.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A module's screen whose permission can be enabled, and which techs have access to it.
 */
public class PermissionMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private String moduleCode;
    private String moduleName;
    private String screenCode;
    private String screenName;
    private Boolean enable;
    private List<PermissionAccess> access;

    public String getModuleCode() {
        return moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getScreenCode() {
        return screenCode;
    }

    public String getScreenName() {
        return screenName;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public List<PermissionAccess> getAccess() {
        return access;
    }

    public void setAccess(List<PermissionAccess> access) {
        this.access = access;
    }

    /**
     * The access entry of the given tech, or null when the tech has none.
     */
    public PermissionAccess getAccess(Long techId) {
        if (access == null) return null;
        for (PermissionAccess permissionAccess : access) {
            if (Objects.equals(permissionAccess.getTechId(), techId)) {
                return permissionAccess;
            }
        }
        return null;
    }
}
