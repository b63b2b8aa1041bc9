/*
 * Stand-in for PhoneAuthProvider of Firebase Authentication (com.google.firebase:firebase-auth, not served by
 * the registry). No SMS and no network: verifyPhoneNumber makes up a random 6-digit code per request, keeps it
 * under a new verification id and reports onCodeSent on the main looper. The code "sent" to a number can be
 * read with lastSentCode(phoneNumber) (tests, or the log tag PhoneAuthProvider when run by hand).
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";

    private static final SecureRandom random = new SecureRandom();
    /** verification id -> code made up for it */
    private static final Map<String, String> codesById = new HashMap<>();
    /** phone number -> last code sent to it */
    private static final Map<String, String> lastCodeByNumber = new HashMap<>();

    private PhoneAuthProvider() {
    }

    /** Handed to onCodeSent and passed back by the caller when it asks for the code again. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    /** The code last "sent" to phoneNumber (as given to setPhoneNumber), or null if none was. */
    public static synchronized String lastSentCode(String phoneNumber) {
        return lastCodeByNumber.get(phoneNumber);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        final String phoneNumber = options.phoneNumber;
        Handler main = new Handler(Looper.getMainLooper());

        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect.")));
            return;
        }

        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            codesById.put(verificationId, code);
            lastCodeByNumber.put(phoneNumber, code);
        }
        Log.i(TAG, "Code for " + phoneNumber + ": " + code);

        final ForceResendingToken token = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, token));
        main.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), options.timeoutMillis);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Whether smsCode is the code made up for verificationId. */
    static synchronized boolean checkCode(String verificationId, String smsCode) {
        String code = codesById.get(verificationId);
        return code != null && code.equals(smsCode);
    }
}
