/*
 * Gson model of a user account, with each property bound to its snake_case JSON key through
 * @SerializedName.
 */
package com.valnovo.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are typed non-null, but Gson sets them by reflection, so a key missing from the
 * JSON can still leave one null. The is_free flag and the subscription start, end, type and id are
 * held as plain strings, not as parsed values.
 */
data class Data(
    @SerializedName("device_token")
    val deviceToken: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("firstname")
    val firstname: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image")
    val image: String,
    @SerializedName("is_free")
    val isFree: String,
    @SerializedName("lastname")
    val lastname: String,
    @SerializedName("mobile_no")
    val mobileNo: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("providers")
    val providers: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("subscription_end")
    val subscriptionEnd: String,
    @SerializedName("subscription_id")
    val subscriptionId: String,
    @SerializedName("subscription_start")
    val subscriptionStart: String,
    @SerializedName("subscription_type")
    val subscriptionType: String,
    @SerializedName("token")
    val token: String
)
