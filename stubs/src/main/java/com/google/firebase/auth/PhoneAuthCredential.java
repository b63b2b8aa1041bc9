/*
 * Stand-in for PhoneAuthCredential of Firebase Authentication (com.google.firebase:firebase-auth, not served by
 * the registry): a verification id and the code typed for it.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
