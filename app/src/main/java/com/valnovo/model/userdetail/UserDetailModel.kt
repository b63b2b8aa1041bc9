/*
 * Gson maps the snake_case JSON keys of one user record onto camelCase properties through the
 * serialized names.
 */
package com.valnovo.model.userdetail

import com.google.gson.annotations.SerializedName

data class UserDetailModel(
    @SerializedName("device_token") val deviceToken: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("email") val email: String,
    @SerializedName("firstname") val firstname: String,
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: Int,
    @SerializedName("lastname") val lastname: String,
    @SerializedName("mobile_no") val mobileNo: String,
    @SerializedName("providers") val providers: String,
    @SerializedName("subscription") val subscription: Any,
    @SerializedName("subscription_end") val subscriptionEnd: Any,
    @SerializedName("token") val token: String
)
