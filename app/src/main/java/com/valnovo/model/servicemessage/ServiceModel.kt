package com.valnovo.model.servicemessage

import com.google.gson.annotations.SerializedName

/**
 * One default text; title names the service, e.g. "No_Answer" or "Share".
 */
data class ServiceModel(
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String
)
