/*
 * Carries a role report as plain strings. Every field except uId comes from the constructor and
 * cannot be changed afterwards. uId starts null and is filled in only through setuId, so it is
 * absent until someone sets it.
 */
package com.valrovan.sdk.vo;

/**
 * The role the game reports through setRoleData. type "3" means the role entered the game.
 */
public class GameRoleBean {

    private String type;
    private String server_id;
    private String roleid;
    private String uId;
    private String channel;
    private String level;
    private String roleCreateTime;
    private String ext;

    /**
     * All seven arguments are Strings, so order is the only guard: type, server_id, roleid,
     * channel, level, roleCreateTime, ext. uId is not among them.
     */
    public GameRoleBean(String type, String server_id, String roleid, String channel, String level, String roleCreateTime, String ext) {
        this.type = type;
        this.server_id = server_id;
        this.roleid = roleid;
        this.channel = channel;
        this.level = level;
        this.roleCreateTime = roleCreateTime;
        this.ext = ext;
    }

    public String getType() {
        return type;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getChannel() {
        return channel;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getExt() {
        return ext;
    }
}
