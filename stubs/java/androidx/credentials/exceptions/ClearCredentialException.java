package androidx.credentials.exceptions;

/**
 * Stand-in for androidx.credentials' ClearCredentialException; the stand-in always clears.
 */
public class ClearCredentialException extends Exception {
}
