/*
 * Wraps Google Sign-In for a host app through static methods that share one activity, one
 * listener, one client and one client id. Initialize must run first: it stores these values and
 * builds a client that requests email, account id and an id token. Login reuses a cached account
 * while it is still valid and refreshes an expired one with silent sign-in. Otherwise it starts
 * GoogleLoginActivity, which launches the sign-in screen and turns its result into a listener
 * call. Successful results pass the id, token and email plus a JSON string of the account's
 * non-null fields; failures pass empty strings and an error message.
 */
package com.minelor.tgsdemo.android.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * googleplay登录的包装类。
 */
public class TGSGLoginInterface {

    /**
     * Used both to look up the last signed-in account and as the launch context for
     * GoogleLoginActivity.
     */
    private static Activity mActivity;
    private static TGSGLoginListener mListener;
    /**
     * Null until Initialize succeeds; Login's logout path, Logout and GoogleLoginActivity all rely
     * on it.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Matched again in onActivityResult to pick out the sign-in result.
     */
    private static int REQUEST_CODE_SIGN_IN = 10086;
    private static String TAG = "tgsLog:SDKAuthGoogle";
    /**
     * The same value is passed to requestIdToken and later checked by GoogleLoginActivity before
     * it starts sign-in.
     */
    private static String mClientId; // AppKey(ClientId)。


    // 初始化。
    public static void Initialize(Activity activity,
                                  String clientId,
                                  TGSGLoginListener listener) {
        Log.d(TAG, "Native Initialize");

        if (activity == null ) {
            Log.e(TAG, "Initialize: error activity is empty");
            return;
        }
        // The activity is stored before the listener check, so a call with a null listener still
        // replaces mActivity, keeps the old listener and reports nothing.
        mActivity = activity;

        if (listener == null) {
            Log.e(TAG, "Initialize: error listener is empty");
            return;
        }

        mListener = listener;

        // When this check fails, mClientId and the client keep whatever values an earlier
        // successful call gave them.
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "Initialize: error AppKey(ClientId) is empty");
            if (mListener != null) {
                mListener.onInitResult(false, "google login Initialize error: AppKey(ClientId) is empty", "");
            }

            return;
        }

        mClientId = clientId;

        try {
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId() // 请求idinfo带有Google帐户ID得到GoogleSignInAccount.getId（）。
                    .requestIdToken(mClientId) // 请求id_token得到GoogleSignInAccount.getIdToken()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

            if (mListener != null) {
                mListener.onInitResult(true, "success", "");
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onInitResult(false, e.getMessage(), "");
            }

            return;
        }
    }

    // 登录。
    public static void Login(boolean isLogout) {
        try {
            Log.d(TAG, "Native Login");

            // Without a successful Initialize there is no callback at all, only a log line.
            if (mActivity == null || mListener == null) {
                Log.e("SDKAuthGoogle", "Login: do not Init!");
                return;
            }

            // 查看之前是否已登录googlePlay。
            GoogleSignInAccount gaLastAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
            // With no cached account, the full interactive sign-in runs in a separate activity,
            // and its result arrives later in onActivityResult.
            if(gaLastAccount == null)
            {
                Log.d(TAG, "Native Login...if");

                Intent intent = new Intent(mActivity, GoogleLoginActivity.class);
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(mActivity, intent);
            }
            else
            {
                if(gaLastAccount.isExpired())
                {
                    Log.d(TAG, "the last login account has expired");
                    // Runs inside this try block, so an exception thrown while starting silent
                    // sign-in is reported as a failed login below.
                    GoogleSilentSignIn();
                }else if(isLogout){ // 需要登录前先登出。

                    // If the client is missing, nothing happens and no result is reported.
                    // Otherwise the login activity starts only after signOut completes, whether or
                    // not signOut succeeded, so the user picks an account afresh.
                    if (mGoogleSignInClient != null) {
                        mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Intent intent = new Intent(mActivity, GoogleLoginActivity.class);
                                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(mActivity, intent);
                            }
                        });
                    }

                }
                else
                {
                    // A cached account that has not expired is reported at once, with no sign-in
                    // round trip.
                    ParseGoogleLoginAccount(gaLastAccount);
                    Log.d(TAG, "Native Login end");
                    return;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Native Login e:" + e.getMessage());
            if (mListener != null) {
                mListener.onLoginResult(false, "", "", "", e.getMessage());
            }
            return;
        }
    }

    private static void GoogleSilentSignIn()
    {
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // A task that has already completed successfully is handled at once on the calling thread;
        // otherwise the result arrives later in the completion listener.
        if (task.isSuccessful()) {
            // 有可用的立即结果。
            Log.d(TAG, "There's immediate result available");
            GoogleSignInAccount acct = task.getResult();
            ParseGoogleLoginAccount(acct);
        } else {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {

                    try {
                        Log.d(TAG, "There's no immediate result ready");
                        // Passing ApiException.class makes a failed sign-in throw that checked
                        // type, so every failure lands in the catch below.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        ParseGoogleLoginAccount(account);
                    } catch (ApiException apiException) {
                        Log.d(TAG, "GoogleSilentSignIn apiException.getStatusCode() = " + apiException.getStatusCode() + ", message = " + apiException.getMessage());
                        if (mListener != null) {
                            JSONObject result = null;
                            try {
                                result = new JSONObject();
                                // For example, a status code of 7 with message "x" gives errorInfo
                                // {"code":7,"message":"x"}.
                                result.put("code", apiException.getStatusCode());
                                result.put("message", apiException.getMessage());
                                String errorInfo = result.toString();
                                mListener.onLoginResult(false, "", "", "", errorInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mListener.onLoginResult(false, "", "", "", "json exception");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports the account as a successful login. A null account makes the first getter throw, and
     * that is reported as a failed login carrying the exception message.
     */
    private static void ParseGoogleLoginAccount(GoogleSignInAccount account)
    {
        try
        {
            // 将帐户id和id_token传给监听器。
            String id = account.getId();
            // These three values go to the listener unchanged, so any of them may be null there
            // even though null fields are left out of the JSON.
            String tokenId = account.getIdToken();
            String email = account.getEmail();

            JSONObject result = new JSONObject();
            // Only non-null fields enter the JSON; for an account that has just an id and an
            // email, otherInfo is {"id":"...","email":"..."}.
            if(account.getId() != null)
                result.put("id", account.getId());
            if(account.getIdToken() != null)
                result.put("tokenId", account.getIdToken());
            if(account.getEmail() != null)
                result.put("email", account.getEmail());
            if(account.getDisplayName() != null)
                result.put("displayName", account.getDisplayName());
            if(account.getGivenName() != null)
                result.put("givenName", account.getGivenName());
            if(account.getFamilyName() != null)
                result.put("familyName", account.getFamilyName());
            if(account.getPhotoUrl() != null)
                result.put("photoUrl", account.getPhotoUrl().toString());
            if(account.getServerAuthCode() != null)
                result.put("serverAuthCode", account.getServerAuthCode());

            String otherInfo = result.toString();

            if (mListener != null) {
                mListener.onLoginResult(true, id, tokenId, email, otherInfo);
            }
        }
        catch (Exception e)
        {
            if (mListener != null) {
                mListener.onLoginResult(false, "", "", "", e.getMessage());
            }
        }
    }
    // 登出。
    public static void Logout() {
        Log.d(TAG, "Native Logout");

        try {

            // When no account is signed in or the client was never built, nothing is signed out
            // and no logout result is reported.
            GoogleSignInAccount gaLastAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
            if(mGoogleSignInClient != null && gaLastAccount != null)
            {
                Log.d(TAG, "Native Logout...signOut");
                // 登出当前帐户。
                mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (mListener != null) {
                            mListener.onLogoutResult(true, "");
                        }
                    }
                });
            }

        } catch (Exception e) {
            // A thrown exception is only logged, and the listener hears nothing.
            Log.d(TAG, "Native Logout e:" + e.getMessage());
            return;
        }
    }

    // SafeDK 插桩的 startActivity 包装，记录调用后启动 Activity。
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent skips the launch without reporting anything.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // 用来启动登录功能的Activity。
    public static class GoogleLoginActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "GoogleLoginResult onCreate");

            try {
                // This failure is reported through onInitResult rather than onLoginResult, and the
                // screen then closes.
                if (TextUtils.isEmpty(mClientId)) {
                    if (mListener != null) {
                        mListener.onInitResult(false, "google login result error: AppKey(ClientId) is empty", "");
                    }

                    Log.d(TAG, "google login result error: AppKey(ClientId) is empty, return");
                    finish();
                    return;
                }

                // Throws if Initialize never built the client, and the catch below reports that as
                // a failed login.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The outcome of the sign-in screen returns to onActivityResult under
                // REQUEST_CODE_SIGN_IN.
                safedk_TGSGLoginInterface$GoogleLoginActivity_startActivityForResult_ec63e0164ab0c66324fbb1c4e68d4b89(this, signInIntent, REQUEST_CODE_SIGN_IN);
            } catch (Exception ex) {
                // Any other failure here is reported as a failed login, and the screen closes.
                Log.d(TAG, "GoogleLoginResult onCreate ex:" + ex.getMessage());
                if (mListener != null) {
                    mListener.onLoginResult(false, "", "", "", ex.getMessage());
                }
                finish();
            }

        }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // 结果返回启动登录的意图。
            if (requestCode == REQUEST_CODE_SIGN_IN) {
                // Reads the account from the returned data; a cancelled or failed sign-in comes
                // out as an ApiException from getResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if(account != null)
                    {
                        Log.d(TAG, "onActivityResult...success");

                        String id = account.getId();
                        String tokenId = account.getIdToken();
                        String email = account.getEmail();

                        // Builds the same JSON as ParseGoogleLoginAccount, keeping only the fields
                        // that are not null.
                        JSONObject result = new JSONObject();
                        if(account.getId() != null)
                            result.put("id", account.getId());
                        if(account.getIdToken() != null)
                            result.put("tokenId", account.getIdToken());
                        if(account.getEmail() != null)
                            result.put("email", account.getEmail());
                        if(account.getDisplayName() != null)
                            result.put("displayName", account.getDisplayName());
                        if(account.getGivenName() != null)
                            result.put("givenName", account.getGivenName());
                        if(account.getFamilyName() != null)
                            result.put("familyName", account.getFamilyName());
                        if(account.getPhotoUrl() != null)
                            result.put("photoUrl", account.getPhotoUrl().toString());
                        if(account.getServerAuthCode() != null)
                            result.put("serverAuthCode", account.getServerAuthCode());

                        String otherInfo = result.toString();
                        if (mListener != null) {
                            mListener.onLoginResult(true, id, tokenId, email, otherInfo);
                        }
                    }
                    else
                    {
                        Log.d(TAG, "onActivityResult...else account is null error");
                        if (mListener != null) {
                            mListener.onLoginResult(false, "", "", "", "account is null!");
                        }
                    }
                } catch (ApiException e) {
                    Log.d(TAG, "onActivityResult...ApiException:" + e.getMessage());
                    if (mListener != null) {
                        mListener.onLoginResult(false, "", "", "", e.getMessage());
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onActivityResult...JSONException:" + e.getMessage());
                    if (mListener != null) {
                        mListener.onLoginResult(false, "", "", "", e.getMessage());
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onActivityResult...Exception:" + e.getMessage());
                    if (mListener != null) {
                        mListener.onLoginResult(false, "", "", "", e.getMessage());
                    }
                }

            }

            // Finishes for every request code, so this activity lasts for a single sign-in round
            // trip.
            finish();
        }

        // SafeDK 插桩的 startActivityForResult 包装。
        public static void safedk_TGSGLoginInterface$GoogleLoginActivity_startActivityForResult_ec63e0164ab0c66324fbb1c4e68d4b89(GoogleLoginActivity activity,
                Intent intent, int requestCode) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/minelor/tgsdemo/android/googlelogin/TGSGLoginInterface$GoogleLoginActivity;->startActivityForResult(Landroid/content/Intent;I)V");
            // A null intent returns without launching anything, so onActivityResult is never
            // reached for it.
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
