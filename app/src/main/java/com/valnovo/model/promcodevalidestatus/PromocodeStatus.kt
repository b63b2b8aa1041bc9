package com.valnovo.model.promcodevalidestatus

import com.google.gson.annotations.SerializedName

/**
 * status is true when the user may still use the coupon.
 */
data class PromocodeStatus(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String
)
