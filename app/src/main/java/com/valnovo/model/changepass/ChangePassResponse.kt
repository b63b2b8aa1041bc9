/*
 * Holds the JSON reply to a change-password request: a message, a success flag and optional
 * per-field validation errors.
 */
package com.valnovo.model.changepass

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChangePassResponse(

       @SerializedName("message")
       val message: String,

       @SerializedName("status")
       val status: Boolean,

       @SerializedName("errors")
       @Expose
       var error: Error? = null

)
