// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    /** signs the account in to the IM client (the sign-in screen calls it with the backend's token) */
    void login(String account, String token);

    void logout();
}
