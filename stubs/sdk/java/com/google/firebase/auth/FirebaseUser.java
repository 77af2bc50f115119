// Stand-in for Firebase Auth's FirebaseUser (Firebase Auth is not served here): a signed-in local user.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
