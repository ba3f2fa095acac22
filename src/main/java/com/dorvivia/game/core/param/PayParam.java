package com.dorvivia.game.core.param;

public class PayParam extends SDKParam {

    public PayParam setOrderId(String value) {
        put("orderId", value);
        return this;
    }

    public PayParam setProductId(String value) {
        put("productId", value);
        return this;
    }

    public PayParam setProductName(String value) {
        put("productName", value);
        return this;
    }

    public PayParam setProductDescription(String value) {
        put("productDescription", value);
        return this;
    }

    public PayParam setProductAmount(String value) {
        put("productAmount", value);
        return this;
    }

    public PayParam setBuyCount(int value) {
        put("buyCount", String.valueOf(value));
        return this;
    }

    public PayParam setNotifyUrl(String value) {
        put("notifyUrl", value);
        return this;
    }

    public PayParam setExtension(String value) {
        put("extension", value);
        return this;
    }

    public PayParam setCpUserId(String value) {
        put("cpUserId", value);
        return this;
    }

    public PayParam setServerId(String value) {
        put("serverId", value);
        return this;
    }

    public PayParam setServerName(String value) {
        put("serverName", value);
        return this;
    }

    public PayParam setRoleId(String value) {
        put("roleId", value);
        return this;
    }

    public PayParam setRoleName(String value) {
        put("roleName", value);
        return this;
    }

    public PayParam setRoleLevel(String value) {
        put("roleLevel", value);
        return this;
    }

    public PayParam setRoleSex(String value) {
        put("roleSex", value);
        return this;
    }

    public PayParam setRolePower(String value) {
        put("rolePower", value);
        return this;
    }

    public PayParam setRoleTicketCount(String value) {
        put("roleTicketCount", value);
        return this;
    }

    public PayParam setRoleMoneyCount(String value) {
        put("roleMoneyCount", value);
        return this;
    }

    public PayParam setRoleProfessionId(String value) {
        put("roleProfessionId", value);
        return this;
    }

    public PayParam setRoleProfessionName(String value) {
        put("roleProfessionName", value);
        return this;
    }

    public PayParam setVipLevel(String value) {
        put("vipLevel", value);
        return this;
    }

    public PayParam setUnionId(String value) {
        put("unionId", value);
        return this;
    }

    public PayParam setUnionName(String value) {
        put("unionName", value);
        return this;
    }

    public String getOrderId() {
        return get("orderId");
    }

    public String getProductName() {
        return get("productName");
    }

    public String getProductAmount() {
        return get("productAmount");
    }

    public int getBuyCount() {
        return getInt("buyCount");
    }
}
