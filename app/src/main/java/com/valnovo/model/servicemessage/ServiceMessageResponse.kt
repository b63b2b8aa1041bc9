/*
 * Gson maps the service messages answer: status, message and one ServiceModel per default text.
 */
package com.valnovo.model.servicemessage

import com.google.gson.annotations.SerializedName

data class ServiceMessageResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<ServiceModel>
)
