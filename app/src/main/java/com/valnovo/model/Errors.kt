/*
 * Gson model of per-field error messages, where each JSON key holds a list of strings for that
 * field.
 */
package com.valnovo.model

import com.google.gson.annotations.SerializedName

/**
 * A key absent from the response can leave its list null despite the non-null type.
 */
data class Errors(
    @SerializedName("device_token")
    val deviceToken: List<String>,
    @SerializedName("device_type")
    val deviceType: List<String>,
    @SerializedName("email")
    val email: List<String>,
    @SerializedName("firstname")
    val firstname: List<String>,
    @SerializedName("providers")
    val providers: List<String>
)
