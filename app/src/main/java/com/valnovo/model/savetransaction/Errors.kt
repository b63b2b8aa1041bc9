/*
 * Gson maps each snake_case key to a list of strings; keys missing from the JSON leave the
 * matching list null at runtime.
 */
package com.valnovo.model.savetransaction

import com.google.gson.annotations.SerializedName

data class Errors(
    @SerializedName("amt")
    val amt: List<String>,

    @SerializedName("currency")
    val currency: List<String>,

    @SerializedName("package_type")
    val packageType: List<String>,

    @SerializedName("transaction_id")
    val transactionId: List<String>,
    @SerializedName("user_id")
    val userId: List<String>
)
