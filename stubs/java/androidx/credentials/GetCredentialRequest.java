package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.credentials' GetCredentialRequest: the options asked for.
 */
public class GetCredentialRequest {
    final List<CredentialOption> credentialOptions = new ArrayList<>();

    public static class Builder {
        private final GetCredentialRequest request = new GetCredentialRequest();

        public Builder addCredentialOption(CredentialOption credentialOption) {
            request.credentialOptions.add(credentialOption);
            return this;
        }

        public GetCredentialRequest build() {
            // Builds even with no options, which the library's request rejects.
            return request;
        }
    }
}
