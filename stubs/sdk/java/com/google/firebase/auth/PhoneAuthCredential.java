// Stand-in for Firebase Auth's PhoneAuthCredential (Firebase Auth is not served here): a verification id
// with the code that answers it.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
