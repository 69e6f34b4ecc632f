// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.friend;

public interface FriendService {
    boolean isMyFriend(String account);

    /** the signed-in user's friends */
    java.util.List<String> getFriendAccounts();

    /** the accounts the signed-in user has blacklisted */
    java.util.List<String> getBlackList();

    void removeFromBlackList(String account);
}
