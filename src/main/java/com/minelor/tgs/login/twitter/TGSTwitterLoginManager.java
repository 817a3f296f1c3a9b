/*
 * Runs a Twitter OAuth 2 authorization-code login through AppAuth and reports results to one
 * listener. Initialize must come first: it checks and stores the activity, listener, client id,
 * secret and redirect URL, reporting the first failure through onInitResult. Login builds the
 * authorization request and opens it; the result returns to TwitterRedirectUriReceiverActivity,
 * which exchanges the code for a token with the AuthorizationService that Login stored and reports
 * through onLoginResult. All of this state is static and shared between the manager and the
 * receiver activity.
 */
package com.minelor.tgs.login.twitter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.RedirectUriReceiverActivity;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;

public class TGSTwitterLoginManager {
    private static String TAG = "TGSTwitterLogin";

    public static Activity mActivity;

    private static TGSTwitterLoginListener mListener;

    /**
     * Replaced by Initialize only once the matching argument passes its check.
     */
    private static String clientId = "YOUR_TWITTER_CLIENT_ID";
    private static String clientSecret = "YOUR_TWITTER_CLIENT_SECRET";
    private static String redirectUrl = "tgs://";
    private static AuthorizationService authService;
    private static int TwitterAuth = 10087;

    /**
     * Checks run in order activity, listener, appId, appKey, redirectUrl, and each value is stored
     * as soon as it passes, so a failing call can leave earlier values updated; a valid appId with
     * an empty appKey updates clientId but not clientSecret.
     */
    public static void Initialize(Activity activity, String appId, String redirectUrl, String appKey, TGSTwitterLoginListener listener) {
        Log.d(TAG, "Native Initialize");

        // Stored before any check so failures can be reported; a null listener means every failure
        // below is only logged, since ExecuteInitCallback drops calls without a listener.
        mListener = listener;

        if(null == activity)
        {
            Log.d(TAG, "Initialize: error activity is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: activity is null","");
            return;
        }

        mActivity = activity;

        if(null == mListener)
        {
            Log.d(TAG, "Initialize: error listener is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: listener is null","");
            return;
        }

        if(TextUtils.isEmpty(appId))
        {
            Log.d(TAG, "Initialize: error AppId (ClientId) is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: AppId (ClientId) is empty","");
            return;
        }

        clientId = appId;

        if(TextUtils.isEmpty(appKey))
        {
            Log.d(TAG, "Initialize: error AppKey (clientSecret) is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: AppKey (clientSecret) is empty","");
            return;
        }

        clientSecret = appKey;

        if(TextUtils.isEmpty(redirectUrl))
        {
            Log.d(TAG, "Initialize: error redirectUrl is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: redirectUrl is empty","");
            return;
        }

        // Qualified with the class because the parameter shadows the field.
        TGSTwitterLoginManager.redirectUrl = redirectUrl;

        ExecuteInitCallback(true,"success","");

    }

    public static void Login() {
        Log.d(TAG, "Twitter Login Start.");
        // Authorization and token endpoints for Twitter's OAuth 2 flow; the request asks for an
        // authorization code with read scopes.
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse("https://twitter.com/i/oauth2/authorize"),
                Uri.parse("https://api.twitter.com/2/oauth2/token")
        );

        AuthorizationRequest request = new AuthorizationRequest.Builder
                (configuration, clientId, ResponseTypeValues.CODE, Uri.parse(redirectUrl))
                .setScope("tweet.read users.read")
                .build();

        // A new service per login, kept static because the receiver activity needs it for the
        // token exchange.
        authService = new AuthorizationService(mActivity);

        // From Android 12 a PendingIntent must state its mutability; both the completion and the
        // cancel intent target the receiver activity, which tells them apart by the extras it
        // finds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            authService.performAuthorizationRequest(
                    request,
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_MUTABLE),
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_MUTABLE));
        }
        else {
            authService.performAuthorizationRequest(
                    request,
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_ONE_SHOT),
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_ONE_SHOT));
        }
    }

    public static class TwitterRedirectUriReceiverActivity extends RedirectUriReceiverActivity
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
            AuthorizationException error = AuthorizationException.fromIntent(getIntent());
            // If the intent carries neither a response nor an error, no callback is made.
            if (error != null || response != null) {
                if(response != null)
                {
                    Log.d(TAG, "Twitter Redirect Success.");
                    TokenRequest tokenRequest = response.createTokenExchangeRequest();
                    // The token exchange runs asynchronously; on success only the access token is
                    // passed to the listener.
                    authService.performTokenRequest(tokenRequest, (tokenResponse, exception) -> {
                        if (tokenResponse != null) {
                            Log.d(TAG, "Twitter Login Success.");
                            ExecuteLoginCallback(true,"Twitter Login Success.", tokenResponse.accessToken);
                        } else
                        {
                            Log.d(TAG, "Twitter Login Failed.error is:" + exception.errorDescription);
                            ExecuteLoginCallback(false,"Twitter Login Failed.error is:" + exception.errorDescription, "");
                        }
                    });

                }
                else
                {
                    Log.d(TAG, "Twitter Login Failed.error is:" + error.errorDescription);
                    ExecuteLoginCallback(false,"Twitter Login Failed.error is:" + error.errorDescription, "");
                }
            }
        }
    }

    /**
     * Callbacks are dropped silently when no listener has been set.
     */
    public static void ExecuteLoginCallback(boolean isSuccess, String err, String token) {
        if (null == mListener)
            return;

        mListener.onLoginResult(isSuccess, err, token);
    }

    public static void ExecuteInitCallback(boolean isSuccess, String err, String token) {
        if (null == mListener)
            return;

        mListener.onInitResult(isSuccess, err, token);
    }
}
