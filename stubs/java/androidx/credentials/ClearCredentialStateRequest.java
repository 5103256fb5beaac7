package androidx.credentials;

/**
 * Stand-in for androidx.credentials' ClearCredentialStateRequest.
 */
public class ClearCredentialStateRequest {
}
