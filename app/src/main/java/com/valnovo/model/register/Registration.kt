/*
 * Bundles ten required, non-null strings; as a data class it is compared, copied and printed by
 * every field.
 */
package com.valnovo.model.register

data class Registration(
    val firstname: String,
    val lastname: String,
    val mobile_no: String,
    val email: String,
    val password: String,
    val confirm_password: String,
    val devicetoken: String,
    val device_token: String,
    val device_type: String,
    val lang: String
)
