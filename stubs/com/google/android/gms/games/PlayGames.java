/*
 * Stand-in for Play Games' entry point (the Play Games service is not rebuilt here): it hands out
 * the clients for an activity.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }
}
