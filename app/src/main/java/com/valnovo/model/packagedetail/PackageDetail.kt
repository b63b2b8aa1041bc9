/*
 * Gson reads the package price answer: status, message and the list of prices.
 */
package com.valnovo.model.packagedetail

import com.google.gson.annotations.SerializedName

data class PackageDetail(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<Data>
)
