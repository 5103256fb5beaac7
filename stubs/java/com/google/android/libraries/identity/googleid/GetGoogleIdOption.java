/*
 * Builds a Google account credential request; setAutoSelectEnabled ignores its flag in this stub,
 * unlike Google ID, where it lets a returning account sign in without a prompt.
 */
package com.google.android.libraries.identity.googleid;

import android.content.Context;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;
import androidx.credentials.exceptions.GetCredentialException;

/**
 * Stand-in for Google ID's GetGoogleIdOption: a Google account, only one already authorized for
 * this app when filtered so.
 */
public class GetGoogleIdOption extends CredentialOption {
    private boolean filterByAuthorizedAccounts = true;
    private String serverClientId;

    @Override
    public Credential provide(Context context) throws GetCredentialException {
        return GoogleIdTokenCredential.signIn(context, filterByAuthorizedAccounts, serverClientId, null);
    }

    public static class Builder {
        private final GetGoogleIdOption option = new GetGoogleIdOption();

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            option.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            option.serverClientId = serverClientId;
            return this;
        }

        public GetGoogleIdOption build() {
            return option;
        }
    }
}
