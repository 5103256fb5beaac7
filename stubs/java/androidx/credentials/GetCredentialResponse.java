package androidx.credentials;

/**
 * Stand-in for androidx.credentials' GetCredentialResponse.
 */
public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
