/*
 * Gson reads the coupon answer: status, message and each coupon as a Data.
 */
package com.valnovo.model.promocode

import com.google.gson.annotations.SerializedName

data class PromoCode(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<Data>
)
