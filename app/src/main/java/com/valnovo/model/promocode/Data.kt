package com.valnovo.model.promocode

import com.google.gson.annotations.SerializedName

/**
 * One coupon. valid_subscription_plan_type 0 is yearly, any other value monthly (ProfileActivity).
 */
data class Data(
    @SerializedName("id") val id: Int,
    @SerializedName("coupon_code") val couponCode: String,
    @SerializedName("discount_in_ils") val discount_in_ils: String,
    @SerializedName("discount_in_dolar") val discount_in_dolar: String,
    @SerializedName("valid_subscription_plan_type") val valid_subscription_plan_type: Int
)
