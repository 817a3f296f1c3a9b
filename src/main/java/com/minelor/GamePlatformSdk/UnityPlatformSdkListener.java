/*
 * Forwards platform SDK events to the Unity side by calling UnitySendMessage with the GameObject
 * name given at construction and a callback method name. A script on that object must therefore
 * define a method with each name used. Generic events arrive in OnResult as an integer code plus a
 * message, and a switch maps each code to a callback name. Login, payment and push events arrive
 * through their own methods and send either the result serialized by ToJson or the raw string.
 */
package com.minelor.GamePlatformSdk;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityPlatformSdkListener implements ISdkListener{
    
    /**
     * Each constant is a method name that Unity looks up on the receiving GameObject, so renaming
     * one here also requires renaming the matching method in the game scripts.
     */
    public static final String CALLBACK_INIT = "OnInitSucCallback";
    public static final String CALLBACK_LOGIN = "OnLoginSucCallback";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLoginCallback";
    public static final String CALLBACK_PAY = "OnPaySucCallback";
    public static final String CALLBACK_LOGOUT = "LogoutCallback";
    public static final String CALLBACK_SESSION_INVALID = "OnSessionInvalidCallback";


    public static final String CALLBACK_LOGIN_FAIL = "OnLoginFailCallback";

    public static final String CALLBACK_PAY_GET_UNFINISHED = "OnGetUnfinishedPayCallback";
    public static final String CALLBACK_PAY_FAIL = "OnPayFailedCallback";
    public static final String CALLBACK_PAY_INIT_SUC = "OnPayInitSucCallback";
    public static final String CALLBACK_PAY_INIT_FAIL = "OnPayInitFailedCallback";
    public static final String CALLBACK_PAY_CONSUME_SUCCESS = "OnConsumeSucCallback";
    public static final String CALLBACK_PAY_CONSUME_FAIL = "OnConsumeFailedCallback";

    public static final String CALLBACK_SDK_EXIT = "OnSdkExitCallback";
    public static final String CALLBACK_HUAWEI_SDK_ERROR = "OnHuaweiSDKErrorCallBack";

    public static final String CALLBACK_RECEIVE_PUSH_TOKEN = "OnReceivePushTokenCallBack";
    public static final String CALLBACK_RECEIVE_PUSH_MESSAGE = "OnReceivePushMessageCallBack";



    private static final String TAG = "UnityPlatformSdkListener";
    /**
     * Name of the scene GameObject that receives every message sent by this listener; it is fixed
     * at construction.
     */
    private String _gameObject;
    private Activity _context;
    
    public UnityPlatformSdkListener(Activity context, String gameObject) {
        _context = context;
        _gameObject = gameObject;
    }

    /**
     * Logs every call, then sends one message for each recognised code. Codes without a case, such
     * as 2, are only logged. Codes 1, 16 and 17 send an empty string, and the other cases forward
     * msg unchanged.
     */
    public void OnResult(int code, String msg){
        Log.i(TAG, "UnityPlatformSdkListener call OnResult " + "gameObject: " + this._gameObject + " code: " + code + " msg: " + msg);

        // SDK event codes
        switch (code){
            case 1:
                UnityPlayer.UnitySendMessage(this._gameObject, CALLBACK_INIT, "");
                break;

            case 5:
                UnityPlayer.UnitySendMessage(this._gameObject, CALLBACK_LOGIN_FAIL, msg);
                break;

            case 13:
                // These cases use string literals that equal the constants declared above, so
                // changing a constant does not change what these calls send.
                UnityPlayer.UnitySendMessage(this._gameObject, "OnPayInitSucCallback", msg);
                break;
            case 14:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnPayInitFailedCallback", msg);
                break;

            case 12:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnPayFailedCallback", msg);
                break;

            case 15:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnGetUnfinishedPayCallback", msg);
                break;

            case 17:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnSessionInvalidCallback", "");
                break;

            case 19:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnConsumeSucCallback", msg);
                break;

            case 18:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnConsumeFailedCallback", msg);
                break;

            case 16:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnSdkExitCallback", "");
                break;

            case 20:
                UnityPlayer.UnitySendMessage(this._gameObject, "OnHuaweiSDKErrorCallBack", msg);
                break;
        }
    }

    public void OnLoginResult(LoginResult result) {
        // The login result reaches Unity as the single JSON string produced by ToJson, which the
        // receiving method has to parse.
        UnityPlayer.UnitySendMessage(this._gameObject, CALLBACK_LOGIN, result.ToJson());
    }

    public void OnSwichAccount(LoginResult result) {

    }

    public void OnPayResult(PayResult result) {
        Log.d(TAG, "OnPayResult: " + result.ToJson());
        // The same serialized payment result that is logged is sent to OnPaySucCallback as one
        // string.
        UnityPlayer.UnitySendMessage(this._gameObject, CALLBACK_PAY, result.ToJson());
    }

    public void OnLogout() {

    }

    public void OnReceiveToken(String token) {
        // Push tokens and push messages are forwarded unchanged as the message string.
        UnityPlayer.UnitySendMessage(this._gameObject, CALLBACK_RECEIVE_PUSH_TOKEN, token);
    }

    public void OnReceivePushMessage(String pushMsg) {
        UnityPlayer.UnitySendMessage(this._gameObject, CALLBACK_RECEIVE_PUSH_MESSAGE, pushMsg);
    }
}
