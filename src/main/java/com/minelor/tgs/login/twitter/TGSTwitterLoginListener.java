package com.minelor.tgs.login.twitter;

/**
 * The game's listener for TGSTwitterLoginManager's results.
 */
public interface TGSTwitterLoginListener {

    void onInitResult(boolean isSuccess, String message, String token);

    void onLoginResult(boolean isSuccess, String message, String token);
}
