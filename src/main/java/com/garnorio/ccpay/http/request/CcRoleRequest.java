/*
 * Sends a role's fields to the CC server, adding the account's name and token when a user is
 * given.
 */
package com.garnorio.ccpay.http.request;

import android.content.Context;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccsdk.SdkUser;

import java.util.Map;

/**
 * A game role reported to the CC server for the signed-in account.
 */
public class CcRoleRequest extends CcRequest {
    public CcRoleRequest(Context context, SdkUser user, PlayUserInfo info, RequestListener listener) {
        super(context, "/cc/role", listener);
        // With no user the request goes without userName and token; the role fields are sent
        // either way.
        if (user != null) {
            put("userName", user.userName);
            put("token", user.token);
        }
        for (Map.Entry<String, String> field : info.toParams().entrySet()) {
            put(field.getKey(), field.getValue());
        }
    }
}
