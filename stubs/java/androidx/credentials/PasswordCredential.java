package androidx.credentials;

/**
 * Stand-in for androidx.credentials' PasswordCredential.
 */
public class PasswordCredential extends Credential {
    private final String id;
    private final String password;

    public PasswordCredential(String id, String password) {
        // The library's type string differs from this one.
        super("password");
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
