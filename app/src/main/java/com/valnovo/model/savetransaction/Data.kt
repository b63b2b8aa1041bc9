/*
 * Gson builds this from JSON by field name; with no no-arg constructor, a missing key leaves its
 * field null or 0 despite the non-null types.
 */
package com.valnovo.model.savetransaction

import com.google.gson.annotations.SerializedName

data class Data(

    @SerializedName("amt")
    val amt: String,

    @SerializedName("coupon_id")
    val couponId: Int,

    @SerializedName("currency")
    val currency: String,

    @SerializedName("id")
    val id: Int,

    @SerializedName("package_type")
    val packageType: String,

    @SerializedName("transaction_id")
    val transactionId: String,

    @SerializedName("user_id")
    val userId: String
)
