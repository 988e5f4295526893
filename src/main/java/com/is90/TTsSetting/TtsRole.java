/*
 * Spinner entry pairing a role id with its display name; toString gives the name the spinner
 * shows.
 */
package com.is90.TTsSetting;

public final class TtsRole {
    private int roleId = 0;
    private String roleName = "";

    public TtsRole() {
        roleId = 0;
        roleName = "";
    }

    public TtsRole(int roleId, String roleName) {
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public final int getRoleId() {
        return roleId;
    }

    @Override
    public final String toString() {
        return roleName;
    }
}
