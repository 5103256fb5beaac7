package androidx.credentials;

import android.content.Context;

import androidx.credentials.exceptions.GetCredentialException;

/**
 * Stand-in for androidx.credentials' CredentialOption: here each option also acts as its own
 * provider and gives the credential that it asks for.
 */
public abstract class CredentialOption {
    public abstract Credential provide(Context context) throws GetCredentialException;
}
