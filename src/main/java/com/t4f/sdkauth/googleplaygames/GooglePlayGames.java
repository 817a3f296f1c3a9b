/*
 * Wraps the Google Play Games services client for a native caller and reports outcomes through an
 * OnAndroidNativeCallback as a result code, a message and one string parameter. init must run
 * first: it initializes the Play Games SDK and stores the client id that requestServerSideAccess
 * later sends when asking for a server auth code. loadCurrentPlayer, checkAuthenticated and
 * requestServerSideAccess get a client from the given activity and start an asynchronous task.
 * They report from its completion listener, so their callback usually fires after the method has
 * returned.
 */
package com.t4f.sdkauth.googleplaygames;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.t4f.debug.Debug;
import com.t4f.json.Json;
import com.t4f.sdk.core.Codes;
import com.t4f.sdk.core.OnAndroidNativeCallback;
import com.t4f.unity.UnityPlayer;

public class GooglePlayGames {
    /**
     * Client id read from the "id" field of init's JSON. It is assigned before validation, so an
     * init that fails on an empty id leaves it empty and requestServerSideAccess then reports
     * CODE_ARGS_INVALID. An init that fails on bad JSON keeps any id from an earlier call.
     */
    private String mClientId;

    public void init(Context context, String init, OnAndroidNativeCallback callback) {
        // A null context falls back to the application held by UnityPlayer; init fails only when
        // that is null too.
        if (context == null) {
            context = UnityPlayer.getApplication();
        }

        if (context == null) {
            Debug.D("Fail init google play games while context invalid.");
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Android context invalid.", null, callback);
            return;
        }

        // The init argument is a JSON string such as {"id":"abc"}; unparsable text yields null
        // here.
        final Json json = Json.json(init);
        if (json == null) {
            Debug.D("Fail init google play games while init arg json invalid.");
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Init arg json invalid.", null, callback);
            return;
        }

        mClientId = json.optString("id");
        if (mClientId == null || mClientId.length() <= 0) {
            Debug.D("Fail init google play games while init arg client id invalid.");
            notifyNativeCallback(Codes.CODE_ARGS_INVALID, "Init arg client id invalid.", null, callback);
            return;
        }

        Debug.D("Initial google play games.");
        // Success is reported as soon as initialize returns; nothing here waits for or checks the
        // SDK's readiness.
        PlayGamesSdk.initialize(context);

        notifyNativeCallback(Codes.CODE_SUCCEED, "Init succeed", null, callback);
    }

    /**
     * Only obtains a players client for the activity and discards it; no callback is made.
     */
    public void test(Activity activity) {
        PlayGames.getPlayersClient(activity);
    }

    /**
     * Returns false only for a null activity and true when no task could be created, after
     * reporting CODE_FAIL. Otherwise it returns whether a completion listener was attached; the
     * player itself arrives later through the callback.
     */
    public boolean loadCurrentPlayer(Activity activity, OnAndroidNativeCallback callback) {
        if (activity == null) {
            Debug.D("Fail get google play games current player while arg activity is null.");
            notifyNativeCallback(Codes.CODE_FAIL, "Arg activity is null.", null, callback);
            return false;
        }

        final PlayersClient playersClient = PlayGames.getPlayersClient(activity);
        final Task<Player> playerClientTask = playersClient != null ? playersClient.getCurrentPlayer() : null;
        if (playerClientTask == null) {
            Debug.D("Fail get google play games current player while player client task is null.");
            notifyNativeCallback(Codes.CODE_FAIL, "Client player client task is null.", null, callback);
            return true;
        }

        return playerClientTask.addOnCompleteListener(task -> {
            try {
                // getResult throws for a failed task, and the catch below turns that into a
                // CODE_FAIL report.
                final Player player = task != null ? task.getResult() : null;

                // On success the parameter is JSON holding the player id under "id" and the
                // display name under "name".
                final Json json = player != null ?
                        new Json().putSafe("id", player.getPlayerId()).putSafe("name", player.getDisplayName()) : null;

                // The message is the task's exception as text, so a successful lookup sends the
                // string "null", because string concatenation renders a null reference that way.
                notifyNativeCallback(player != null ?
                                Codes.CODE_SUCCEED : Codes.CODE_FAIL,
                        task != null ? "" + task.getException() : null,
                        json != null ? json.toString() : null,
                        callback);
            } catch(Exception e) {
                Debug.D("Exception get google play games current player.e=" + e);
                e.printStackTrace();

                notifyNativeCallback(Codes.CODE_FAIL, "Exception get google play games current player.e=" + e, null, callback);
            }
        }) != null;
    }

    /**
     * Starts a sign-in through the games sign-in client rather than only reading state, and
     * reports CODE_SUCCEED only when the result says the player is authenticated. Return values
     * follow the same rules as loadCurrentPlayer.
     */
    public boolean checkAuthenticated(Activity activity, OnAndroidNativeCallback callback) {
        if (activity == null) {
            Debug.D("Fail check is google play games is authenticated while arg activity is null.");
            notifyNativeCallback(Codes.CODE_FAIL, "Arg activity is null.", null, callback);
            return false;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        Task<AuthenticationResult> authenticationResultTask = gamesSignInClient != null ? gamesSignInClient.signIn() : null;
        if (authenticationResultTask == null) {
            Debug.D("Fail check is google play games is authenticated while client task is null." + gamesSignInClient);
            notifyNativeCallback(Codes.CODE_FAIL, "Client games sign client task is null." + gamesSignInClient, null, callback);
            return true;
        }

        return authenticationResultTask.addOnCompleteListener(task -> {
            // A failed task throws from getResult(), so only read the result of a successful one
            final AuthenticationResult authenticationResult =
                    task != null && task.isSuccessful() ? task.getResult() : null;
            // No parameter is sent. As in loadCurrentPlayer, the message is the exception text,
            // which reads "null" when the task has none.
            notifyNativeCallback(
                    authenticationResult != null && authenticationResult.isAuthenticated() ?
                            Codes.CODE_SUCCEED : Codes.CODE_FAIL,
                    task != null ? "" + task.getException() : null,
                    null,
                    callback);
        }) != null;
    }

    public void requestServerSideAccess(Activity activity, boolean forceRefresh, OnAndroidNativeCallback callback) {
        // Copied once, so the listener below logs the same id that was sent even if init changes
        // the field meanwhile.
        final String clientId = mClientId;

        if (clientId != null && clientId.length() > 0) {
            Debug.D("Requesting google play games server side access." + forceRefresh);

            // On success the parameter is the server auth code obtained for the stored client id;
            // forceRefresh is passed to the request unchanged.
            PlayGames
                    .getGamesSignInClient(activity)
                    .requestServerSideAccess(clientId, forceRefresh)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String authCode = task.getResult();
                            Debug.D("Succeed request google play games server side access.");
                            notifyNativeCallback(
                                    Codes.CODE_SUCCEED,
                                    "Succeed.",
                                    authCode,
                                    callback);
                        } else {
                            Exception e = task.getException();
                            Debug.D("Fail request google play games server side access.clientId=" + clientId + " exception=" + e);
                            notifyNativeCallback(
                                    Codes.CODE_FAIL,
                                    "Fail." + (e != null ? e.toString() : ""),
                                    null,
                                    callback);
                        }
                    });
        } else {
            // Reached when init never stored a non-empty id.
            notifyNativeCallback(
                    Codes.CODE_ARGS_INVALID,
                    "Client id invalid.",
                    null,
                    callback);
        }
    }

    /**
     * A null message or parameter becomes an empty string, so the callback never receives null;
     * with no callback the report is dropped silently.
     */
    private void notifyNativeCallback(int result, String message, String param0, OnAndroidNativeCallback callback) {
        if (callback != null)
            callback.OnAndroidNativeCallback(result, message != null ? message : "", param0 != null ? param0 : "");
    }
}
