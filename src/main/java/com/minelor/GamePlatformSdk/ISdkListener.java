package com.minelor.GamePlatformSdk;

/**
 * What the SDKs report to the game: result codes with a message, and the login, pay and push
 * results.
 */
public interface ISdkListener {
    void OnResult(int code, String msg);

    void OnLoginResult(LoginResult result);

    void OnSwichAccount(LoginResult result);

    void OnPayResult(PayResult result);

    void OnLogout();

    void OnReceiveToken(String token);

    void OnReceivePushMessage(String pushMsg);
}
