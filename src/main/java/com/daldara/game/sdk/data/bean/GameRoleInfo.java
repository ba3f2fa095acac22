/*
 * Plain bean that the game fills and SdkManager.reportGameRole hands as it is to the platform
 * SDK's commitGameRole. Neither class checks the fields, so unset strings stay null and unset
 * numbers stay 0. A report is answered 231 whatever the bean holds.
 */
package com.daldara.game.sdk.data.bean;

/** A role report: upload type (2 start, 3 create, 4 upgrade) and the role's fields. */
public class GameRoleInfo {
    private int uploadType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Level, VIP, reincarnation and fighting capacity are held as Strings, while balance is an int
     * and the creation time a long.
     */
    private String roleLevel;
    /**
     * A long holds millisecond timestamps, which would overflow an int; an int tops out near 2.1e9
     * and current millisecond times are above 1.7e12.
     */
    private long roleCTime;
    private int balance;
    private String roleVip;
    private String partyName;
    private String reincarnation;
    private String fightingCapacity;

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }
}
