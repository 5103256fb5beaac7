package androidx.credentials;

/**
 * Stand-in for androidx.credentials' CredentialManagerCallback.
 */
public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
