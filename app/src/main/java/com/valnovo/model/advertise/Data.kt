package com.valnovo.model.advertise

import com.google.gson.annotations.SerializedName

/**
 * link is HTML text; image is a path relative to the base URL. Either may be empty.
 */
data class Data(
    @SerializedName("link") val link: String,
    @SerializedName("image") val image: String
)
