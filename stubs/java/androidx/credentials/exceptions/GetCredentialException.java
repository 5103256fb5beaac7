package androidx.credentials.exceptions;

/**
 * Stand-in for androidx.credentials' GetCredentialException: no credential could be given.
 */
public class GetCredentialException extends Exception {
    /**
     * Concrete here; the library's class is abstract.
     */
    public GetCredentialException(String message) {
        super(message);
    }
}
