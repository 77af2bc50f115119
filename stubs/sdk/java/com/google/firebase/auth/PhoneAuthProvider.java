// Stand-in for Firebase Auth's PhoneAuthProvider (Firebase Auth is not served here). verifyPhoneNumber
// checks the number's form (+ and 7 to 15 digits), issues a 6-digit code for a new verification id and
// writes it to the log (where a person reads it, as for the server's SMS codes), calls onCodeSent, and
// then, standing in for SMS auto-retrieval on this device, onVerificationCompleted with that code.
// Callbacks run on the main thread unless the Activity has gone. A malformed number gets
// onVerificationFailed.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** verification id -> {phone number, code} of each code issued and not yet used. */
    private static final Map<String, String[]> ISSUED = new HashMap<String, String[]>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    public static class ForceResendingToken {
        private final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** With a token from an earlier onCodeSent, a new code is issued for the same number. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            final FirebaseException e = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect.");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        callbacks.onVerificationFailed(e);
                    }
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (ISSUED) {
            ISSUED.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i("PhoneAuthProvider", "Verification code for " + phoneNumber + ": " + code
                + (token != null && phoneNumber.equals(token.phoneNumber) ? " (resent)" : ""));
        final ForceResendingToken resendToken = new ForceResendingToken(phoneNumber);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    callbacks.onCodeSent(verificationId, resendToken);
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
                }
            }
        });
    }

    /** The phone number the credential's code was issued for, or null when the code does not match. */
    static String redeem(PhoneAuthCredential credential) {
        synchronized (ISSUED) {
            String[] issued = ISSUED.get(credential.verificationId);
            if (issued == null || !issued[1].equals(credential.smsCode)) {
                return null;
            }
            ISSUED.remove(credential.verificationId);
            return issued[0];
        }
    }
}
