/*
 * Picks a display name for an account from the user info that the IM SDK's UserService returns,
 * and falls back to the account itself.
 */
package com.netease.nim.uikit.business.uinfo;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserInfoHelper {

    /** 昵称，没有昵称时是账号 */
    public static String getUserName(String account) {
        NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(account);
        // A null or empty nickname counts as none, but a name made only of spaces is returned as
        // it is.
        return user == null || user.getName() == null || user.getName().isEmpty() ? account : user.getName();
    }

    public static String getUserDisplayName(String account) {
        return getUserName(account);
    }
}
