/*
 * Defines three results, each with a success flag: init, login (with the account's id, token id
 * and email), and logout.
 */
package com.minelor.tgsdemo.android.googlelogin;

/**
 * The game's listener for TGSGLoginInterface's results.
 */
public interface TGSGLoginListener {

    void onInitResult(boolean isSuccess, String message, String extra);

    void onLoginResult(boolean isSuccess, String id, String tokenId, String email, String otherInfo);

    void onLogoutResult(boolean isSuccess, String message);
}
