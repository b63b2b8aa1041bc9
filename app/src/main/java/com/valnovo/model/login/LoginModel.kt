/*
 * Maps the user record returned at login, with identity, contact details, device registration,
 * auth token and subscription fields.
 */
package com.valnovo.model.login

import com.google.gson.annotations.SerializedName

/**
 * The subscription fields are typed Any?, so Gson stores whatever JSON type arrives, such as a
 * number as a Double or a string as a String, and null when the key is absent or null; callers
 * must check the type before use.
 */
data class LoginModel(
    @SerializedName("device_token")
    var deviceToken: String,
    @SerializedName("device_type")
    var deviceType: String,
    @SerializedName("email")
    var email: String,
    @SerializedName("firstname")
    var firstname: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("status")
    var status: Int,
    @SerializedName("lastname")
    var lastname: String,
    @SerializedName("mobile_no")
    var mobileNo: String,
    @SerializedName("providers")
    var providers: String,
    @SerializedName("subscription")
    var subscription: Any?,

    @SerializedName("subscription_id")
    var subscription_id: Any?,

    @SerializedName("subscription_start")
    var subscription_start: Any?,

    @SerializedName("subscription_end")
    var subscriptionEnd: Any?,

    @SerializedName("subscription_type")
    var subscription_type: Any?,
    @SerializedName("subscription_status")
    var subscription_status: Any?,
    @SerializedName("token")
    var token: String
)
