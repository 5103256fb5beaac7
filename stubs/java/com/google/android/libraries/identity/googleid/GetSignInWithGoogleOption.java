/*
 * Requests the Sign in with Google flow through GoogleIdTokenCredential.signIn, with no
 * authorized-account filter, the server client id and an optional nonce.
 */
package com.google.android.libraries.identity.googleid;

import android.content.Context;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;
import androidx.credentials.exceptions.GetCredentialException;

/**
 * Stand-in for Google ID's GetSignInWithGoogleOption: the Sign in with Google flow, which offers
 * the device's first Google account and authorizes it for this app.
 */
public class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;
    private String nonce;

    private GetSignInWithGoogleOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    public Credential provide(Context context) throws GetCredentialException {
        return GoogleIdTokenCredential.signIn(context, false, serverClientId, nonce);
    }

    public static class Builder {
        private final GetSignInWithGoogleOption option;

        public Builder(String serverClientId) {
            option = new GetSignInWithGoogleOption(serverClientId);
        }

        public Builder setNonce(String nonce) {
            option.nonce = nonce;
            return this;
        }

        public GetSignInWithGoogleOption build() {
            return option;
        }
    }
}
