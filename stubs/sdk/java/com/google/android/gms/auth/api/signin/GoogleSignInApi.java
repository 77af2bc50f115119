// Stand-in for Google Play services' GoogleSignInApi (Google sign-in is not served here). There is no
// account picker: the sign-in intent already carries the local stand-in account (name and email from the
// system properties standin.user.name / standin.user.email, with plain local defaults; the email only
// when the options asked for it). Whoever plays the device hands that intent back as the result of the
// activity started with it, and getSignInResultFromIntent reads the account from it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_NAME = "googleSignInAccount.displayName";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("Auth.GOOGLE_SIGN_IN_API must be added to the GoogleApiClient");
        }
        String name = System.getProperty("standin.user.name", "Local User");
        String email = System.getProperty("standin.user.email", "local.user@example.com");
        String id = String.format("1%020d", email.toLowerCase().hashCode() & 0xffffffffL);
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        if (options.isEmailRequested()) {
            intent.putExtra(EXTRA_EMAIL, email);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME)));
    }
}
