/*
 * Wraps a bundle of credential data; signIn builds such a bundle for a Google account and records
 * that account as authorized.
 */
package com.google.android.libraries.identity.googleid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;
import androidx.credentials.exceptions.GetCredentialException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google ID's GoogleIdTokenCredential: reads the data of a Google ID token credential.
 * signIn is what Sign in with Google answers here: the first Google account of the device (of
 * those already authorized for this app, when asked), now authorized, with an id token made from
 * the client id, the account and the nonce.
 */
public class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private final Bundle data;

    private GoogleIdTokenCredential(Bundle data) {
        this.data = data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return data.getString("id");
    }

    public String getDisplayName() {
        return data.getString("displayName");
    }

    public Uri getProfilePictureUri() {
        return Uri.parse(data.getString("profilePictureUri"));
    }

    public String getIdToken() {
        return data.getString("idToken");
    }

    static CustomCredential signIn(Context context, boolean authorizedOnly, String serverClientId, String nonce) throws GetCredentialException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (authorizedOnly && !CredentialManager.authorizedAccounts(context).contains(account.name)) {
                continue;
            }
            CredentialManager.authorizedAccounts(context).edit().putBoolean(account.name, true).apply();
            Bundle data = new Bundle();
            data.putString("id", account.name);
            data.putString("displayName", account.name.split("@")[0]);
            data.putString("profilePictureUri", "content://com.google.android.libraries.identity.googleid/picture/" + Uri.encode(account.name));
            try {
                String claims = new JSONObject().put("aud", serverClientId).put("email", account.name).put("nonce", nonce).toString();
                // In this stub the token is only the base64url-encoded claims JSON, not a signed
                // JWT with header and signature as Google issues.
                data.putString("idToken", Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return new CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        }
        throw new GetCredentialException(authorizedOnly ? "no authorized Google account" : "no Google account on the device");
    }
}
