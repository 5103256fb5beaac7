package com.google.android.gms.games;

import android.net.Uri;

import java.util.UUID;

/**
 * Stand-in for Play Games Services v2's Player, made from the signed-in Google account's name.
 */
public class Player {
    private final String accountName;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(String accountName) {
        this.accountName = accountName;
    }

    public String getPlayerId() {
        // Hashed from the account name; the library's id is assigned by Play Games.
        return UUID.nameUUIDFromBytes(accountName.getBytes()).toString();
    }

    public String getDisplayName() {
        return accountName.split("@")[0];
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public Uri getIconImageUri() {
        return Uri.parse("content://com.google.android.gms.games/icon/" + Uri.encode(accountName));
    }
}
