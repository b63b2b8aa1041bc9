package com.valnovo.model.forgot

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of verifymobile: status is true when the number is already registered.
 */
class ForgotModel {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
