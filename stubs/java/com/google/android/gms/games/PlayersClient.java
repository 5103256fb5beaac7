package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services v2's PlayersClient: the current player is the signed-in account.
 */
public class PlayersClient {
    private final SharedPreferences state;

    PlayersClient(Context context) {
        state = GamesSignInClient.signInState(context);
    }

    public Task<Player> getCurrentPlayer() {
        if (!state.contains("account")) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(new Player(state.getString("account", null)));
    }
}
