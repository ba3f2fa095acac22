package com.dorvivia.game.core.param;

public class RoleParam extends SDKParam {

    public RoleParam setRoleSubmitType(int value) {
        put("roleSubmitType", String.valueOf(value));
        return this;
    }

    public RoleParam setCpUserId(String value) {
        put("cpUserId", value);
        return this;
    }

    public RoleParam setServerId(String value) {
        put("serverId", value);
        return this;
    }

    public RoleParam setServerName(String value) {
        put("serverName", value);
        return this;
    }

    public RoleParam setRoleId(String value) {
        put("roleId", value);
        return this;
    }

    public RoleParam setRoleName(String value) {
        put("roleName", value);
        return this;
    }

    public RoleParam setRoleLevel(String value) {
        put("roleLevel", value);
        return this;
    }

    public RoleParam setRoleSex(String value) {
        put("roleSex", value);
        return this;
    }

    public RoleParam setRolePower(String value) {
        put("rolePower", value);
        return this;
    }

    public RoleParam setRoleTicketCount(String value) {
        put("roleTicketCount", value);
        return this;
    }

    public RoleParam setRoleMoneyCount(String value) {
        put("roleMoneyCount", value);
        return this;
    }

    public RoleParam setRoleProfessionId(String value) {
        put("roleProfessionId", value);
        return this;
    }

    public RoleParam setRoleProfessionName(String value) {
        put("roleProfessionName", value);
        return this;
    }

    public RoleParam setVipLevel(String value) {
        put("vipLevel", value);
        return this;
    }

    public RoleParam setUnionId(String value) {
        put("unionId", value);
        return this;
    }

    public RoleParam setUnionName(String value) {
        put("unionName", value);
        return this;
    }

    public RoleParam setCreateRoleTime(long value) {
        put("createRoleTime", String.valueOf(value));
        return this;
    }

    public int getRoleSubmitType() {
        return getInt("roleSubmitType");
    }

    public String getServerId() {
        return get("serverId");
    }

    public String getServerName() {
        return get("serverName");
    }

    public String getRoleId() {
        return get("roleId");
    }

    public String getRoleName() {
        return get("roleName");
    }

    public String getRoleLevel() {
        return get("roleLevel");
    }

    public String getRoleSex() {
        return get("roleSex");
    }

    public String getRoleMoneyCount() {
        return get("roleMoneyCount");
    }

    public String getVipLevel() {
        return get("vipLevel");
    }

    public String getCreateRoleTime() {
        return get("createRoleTime");
    }
}
