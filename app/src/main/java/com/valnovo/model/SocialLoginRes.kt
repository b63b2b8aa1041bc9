/*
 * Gson model of a login response that bundles a status flag, a message, user Data and field
 * Errors.
 */
package com.valnovo.model

import com.google.gson.annotations.SerializedName

data class SocialLoginRes(
    @SerializedName("errors")
    val errors: Errors,
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("message")
    val message: String
)
