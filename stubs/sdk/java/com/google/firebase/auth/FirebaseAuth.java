// Stand-in for Firebase Auth's FirebaseAuth (Firebase Auth is not served here): signing in with a phone
// credential whose code was issued by the PhoneAuthProvider stand-in gives the local user of that number,
// whose uid stays the same for the same number; any other code fails with
// FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.redeem(credential);
        if (phoneNumber == null) {
            return Task.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        String uid = UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        return Task.forResult(new AuthResult(new FirebaseUser(uid)));
    }
}
