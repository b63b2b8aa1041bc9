/*
 * Stand-in for AuthResult of Firebase Authentication (com.google.firebase:firebase-auth, not served by the
 * registry). The result type of FirebaseAuth.signInWithCredential; the app reads nothing from it.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
