package androidx.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

/**
 * Stand-in for androidx.credentials' CredentialManager: each request's options answer for
 * themselves (the Google ID options through the device's Google accounts), and the answer comes on
 * the given executor. The accounts that signed in to this app are kept in its preferences until
 * the credential state is cleared.
 */
public class CredentialManager {
    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    public static SharedPreferences authorizedAccounts(Context context) {
        return context.getSharedPreferences("credential_manager_authorized_accounts", Context.MODE_PRIVATE);
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            GetCredentialException failure = new GetCredentialException("no credential option");
            // Shows no account picker: options are tried in order, the first that provides wins,
            // the last failure is reported, and the cancellation signal is ignored.
            for (CredentialOption option : request.credentialOptions) {
                try {
                    callback.onResult(new GetCredentialResponse(option.provide(context)));
                    return;
                } catch (GetCredentialException e) {
                    failure = e;
                }
            }
            callback.onError(failure);
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> {
            // Always succeeds by wiping the stored accounts.
            authorizedAccounts(context).edit().clear().apply();
            callback.onResult(null);
        });
    }
}
