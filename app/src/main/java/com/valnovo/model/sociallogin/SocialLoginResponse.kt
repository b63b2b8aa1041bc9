/*
 * Gson fills these fields from the response's data, message, errors and status keys, matched by
 * serialized name.
 */
package com.valnovo.model.sociallogin

import com.google.gson.annotations.SerializedName

data class SocialLoginResponse(
    @SerializedName("data") val data: Data,
    @SerializedName("message") val message: String,
    @SerializedName("errors") val errors: ErrorsX,
    @SerializedName("status") val status: Boolean
)
