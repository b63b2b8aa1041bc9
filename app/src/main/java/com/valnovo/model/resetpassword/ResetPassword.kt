/*
 * Immutable holder of three required strings, compared and copied by all fields.
 */
package com.valnovo.model.resetpassword

data class ResetPassword(
    val password: String,
    val confirm_password: String,
    val mobile_no: String
)
