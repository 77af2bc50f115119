// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (Firebase Auth is not served
// here): a malformed phone number or a wrong verification code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super("[" + errorCode + "] " + message);
    }
}
