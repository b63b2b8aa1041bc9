/*
 * Holds one social sign-in payload: names, email, mobile number, provider and device token and
 * type.
 */
package com.valnovo.model.sociallogin

data class SocialLogin(
    val firstname : String,
    val lastname : String,
    val email : String,
    val mobile_no : String,
    val providers : String,
    val device_token : String,
    val device_type : String
)
