/*
 * A plain holder for permission names, each mapped to the text shown for it, and the request code
 * that identifies the system request.
 */
package com.valrovan.sdk.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Permissions to ask for, each with the description shown to the player, and the request code.
 */
public class PermissionRequest {

    /**
     * Starts empty; setPermissions stores the given map itself, not a copy.
     */
    private Map<String, String> permissions = new HashMap<>();
    private int requestCode;

    public Map<String, String> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<String, String> permissions) {
        this.permissions = permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
