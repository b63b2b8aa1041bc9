/*
 * Gson reads the advertisement answer into this: a status flag, a message and one Data.
 */
package com.valnovo.model.advertise

import com.google.gson.annotations.SerializedName

data class Advertise(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: Data
)
