// Stand-in for Firebase's FirebaseTooManyRequestsException (Firebase is not served here): a request
// refused because of a quota.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
