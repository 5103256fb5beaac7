package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games Services v2's PlayGames: hands out the sign-in and players clients.
 */
public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }
}
