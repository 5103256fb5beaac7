package androidx.credentials;

/**
 * Stand-in for androidx.credentials' Credential: a credential of some type.
 */
public abstract class Credential {
    /**
     * Holds only the type; the library's Credential also carries a data Bundle.
     */
    private final String type;

    Credential(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
