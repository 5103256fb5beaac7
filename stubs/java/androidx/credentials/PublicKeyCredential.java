package androidx.credentials;

/**
 * Stand-in for androidx.credentials' PublicKeyCredential: a passkey's authentication response.
 */
public class PublicKeyCredential extends Credential {
    private final String authenticationResponseJson;

    public PublicKeyCredential(String authenticationResponseJson) {
        // The library names this type by a different string.
        super("public-key");
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
