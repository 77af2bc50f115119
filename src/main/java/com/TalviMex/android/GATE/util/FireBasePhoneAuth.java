package com.TalviMex.android.GATE.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Wraps Firebase phone-number sign-in and reports every outcome through one PhoneAuthCallBack. The
 * context must be an Activity, because it is cast to one for each verification request and for the
 * sign-in listener.
 */
public class FireBasePhoneAuth {

    private FirebaseAuth mAuth;
    private Context context;
    private final PhoneAuthCallBack phoneAuthCallBack;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private String TAG = "FireBasePhoneAuth";
    /**
     * Set only in onCodeSent. A typed code can be checked only after a code has been sent.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Kept so that the success and "onCodeSent" reports can say which number they refer to.
     * Failure reports pass empty strings instead.
     */
    String mobile_number = "";

    String country_code = "";

    public FireBasePhoneAuth(final PhoneAuthCallBack phoneAuthCallBack, Context _context) {
        this.phoneAuthCallBack = phoneAuthCallBack;
        this.context = _context;
        init();
    }

    private void init() {

        mAuth = FirebaseAuth.getInstance();

        // Created once and reused by both send and resend, so every result reaches the same
        // handler.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked if an invalid request for verification is made,
                // for instance if the phone number format is not valid.
                phoneAuthCallBack.getFireBasePhoneVerification(false, "onVerificationFailed", "", "");

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.

                // Save verification ID and resending token so we can use them later
                phoneAuthCallBack.getFireBasePhoneVerification(false, "onCodeSent", country_code, mobile_number);
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };

    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        try {

            // The listener is tied to the Activity and is dropped when that Activity stops. If the
            // context is not an Activity, the cast throws; the catch below only logs this and
            // sends no callback.
            mAuth.signInWithCredential(credential).addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        FirebaseUser user = task.getResult().getUser();
                        phoneAuthCallBack.getFireBasePhoneVerification(true, user.getUid(), country_code, mobile_number);
                    } else {
                        Log.e(TAG, "signInWithCredential:failure", task.getException());
                        phoneAuthCallBack.getFireBasePhoneVerification(false, "failure", "", "");
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "signInWithPhoneAuthCredential ", "Exception " + e.toString());
        }
    }

    public void sendVerificationCode(String country_code, String mobile) {
        this.country_code = country_code;
        this.mobile_number = mobile;

        CommonUtilities._Log(CommonUtilities.logs.e, "mobile ", "sendVerificationCode " + country_code + mobile);

        // The number is country_code and mobile joined with no separator, e.g. "+1" + "5550100"
        // gives "+15550100". 120 seconds is how long Firebase waits to auto-retrieve the SMS.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(country_code + mobile,
                120,
                TimeUnit.SECONDS,
                (Activity) context,
                mCallbacks);
    }


    public void resendVerificationCode(String country_code, String mobile) {
        this.country_code = country_code;
        this.mobile_number = mobile;

        CommonUtilities._Log(CommonUtilities.logs.e, "mobile ", "sendVerificationCode " + country_code + mobile);

        // Same request as sendVerificationCode, but passes the token saved by the last onCodeSent
        // so Firebase resends to that number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(country_code + mobile,
                120,
                TimeUnit.SECONDS,
                (Activity) context,
                mCallbacks,
                mResendToken);
    }

    public void verifyPhoneNumberWithCode(String _code) {
        try {
            String code = _code;

            // Any exception while building or submitting the credential is reported as a
            // "connection" failure.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);

        } catch (Exception e) {
            phoneAuthCallBack.getFireBasePhoneVerification(false, "connection", "", "");
            CommonUtilities._Log(CommonUtilities.logs.e, "verifyPhoneNumberWithCode ", "exception " + e.toString());
        }
    }

    /**
     * Single callback for every outcome. success is true only after sign-in completes, and then id
     * holds the Firebase uid. Otherwise id holds a status word: "onCodeSent",
     * "onVerificationFailed", "failure" or "connection".
     */
    public interface PhoneAuthCallBack {
        void getFireBasePhoneVerification(Boolean success, String id, String country_code, String mobile);
    }
}
