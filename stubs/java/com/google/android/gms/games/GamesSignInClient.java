package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Play Games Services v2's GamesSignInClient. Nobody is signed in until signIn(),
 * which signs in the device's first Google account, or fails when there is none; the app's
 * preferences remember who is signed in.
 */
public class GamesSignInClient {
    private final Context context;
    private final SharedPreferences state;

    GamesSignInClient(Context context) {
        this.context = context;
        state = signInState(context);
    }

    private static SharedPreferences signInState(Context context) {
        return context.getSharedPreferences("play_games_sign_in", Context.MODE_PRIVATE);
    }

    /** The signed-in account as a player, or null when nobody is signed in. */
    static Player signedInPlayer(Context context) {
        String account = signInState(context).getString("account", null);
        return account == null ? null : new Player(account);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(state.contains("account")));
    }

    public Task<AuthenticationResult> signIn() {
        // No sign-in screen here: the first Google account is taken.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Tasks.forException(new IllegalStateException("no Google account on the device"));
        }
        state.edit().putString("account", accounts[0].name).apply();
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Player player = signedInPlayer(context);
        if (player == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        // Ignores forceRefreshToken and always returns a value derived from the client id and
        // player id, not a one-time server auth code as the library does.
        return Tasks.forResult(UUID.nameUUIDFromBytes((serverClientId + "|" + player.getPlayerId()).getBytes()).toString());
    }
}
