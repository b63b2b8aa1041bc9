package com.valnovo.model.packagedetail

import com.google.gson.annotations.SerializedName

/**
 * One price; title names it, e.g. "Monthly_price_for_ils" or "Annual_price_for_dolar".
 */
data class Data(
    @SerializedName("title") val title: String,
    @SerializedName("value") val value: String,
    @SerializedName("currency_symbol") val currency_symbol: String
)
