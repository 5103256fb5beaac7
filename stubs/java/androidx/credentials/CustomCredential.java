package androidx.credentials;

import android.os.Bundle;

/**
 * Stand-in for androidx.credentials' CustomCredential: a type and its data.
 */
public class CustomCredential extends Credential {
    private final Bundle data;

    public CustomCredential(String type, Bundle data) {
        super(type);
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
