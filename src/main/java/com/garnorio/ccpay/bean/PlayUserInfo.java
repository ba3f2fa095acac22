/*
 * Holds a game role's values through setters only and turns them into the string form fields that
 * CcRoleRequest sends.
 */
package com.garnorio.ccpay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A game role as CCPaySdk.submitExtraData reports it. dataType: 3 role submit, 4 pay, 5 logout.
 */
public class PlayUserInfo {
    /**
     * Unset numbers stay 0 and unset strings stay null until a setter runs.
     */
    private int dataType;
    private int serverID;
    private String serverName;
    private long moneyNum;
    private long roleCreateTime;
    private int roleGender;
    private String roleID;
    private int roleLevel;
    private long roleLevelUpTime;
    private String roleName;
    private String vip;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(long moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /** The form fields the CC server's role endpoint takes. */
    public Map<String, String> toParams() {
        // Uses a HashMap, so field order is not fixed; all eleven keys are always present.
        Map<String, String> params = new HashMap<>();
        // Any int is accepted as it is; the code does not limit it to 3, 4 or 5.
        params.put("dataType", String.valueOf(dataType));
        params.put("serverID", String.valueOf(serverID));
        // String.valueOf turns an unset string into the text "null" instead of dropping the field,
        // so serverName, roleID, roleName and vip appear as "null" when never set; numbers go as
        // decimal text, and 0 when unset.
        params.put("serverName", String.valueOf(serverName));
        params.put("moneyNum", String.valueOf(moneyNum));
        params.put("roleCreateTime", String.valueOf(roleCreateTime));
        params.put("roleGender", String.valueOf(roleGender));
        params.put("roleID", String.valueOf(roleID));
        params.put("roleLevel", String.valueOf(roleLevel));
        params.put("roleLevelUpTime", String.valueOf(roleLevelUpTime));
        params.put("roleName", String.valueOf(roleName));
        params.put("vip", String.valueOf(vip));
        return params;
    }
}
