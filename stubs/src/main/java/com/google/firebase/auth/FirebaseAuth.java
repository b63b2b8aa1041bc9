/*
 * Stand-in for FirebaseAuth of Firebase Authentication (com.google.firebase:firebase-auth, not served by the
 * registry). Only what the app calls: getInstance(), signInWithCredential(...) and the AuthStateListener type.
 * No network: a phone credential is checked against the code PhoneAuthProvider made up for its verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    /** Named as a field type by LoginActivity; nothing registers or calls it. */
    public interface AuthStateListener {
    }

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Completes successfully only when the credential's code is the one sent for its verification id;
     * otherwise the task fails with a FirebaseException. Listeners run on the main looper.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (!PhoneAuthProvider.checkCode(credential.getVerificationId(), credential.getSmsCode())) {
            return Tasks.forException(new FirebaseException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return Tasks.forResult(new AuthResult());
    }
}
