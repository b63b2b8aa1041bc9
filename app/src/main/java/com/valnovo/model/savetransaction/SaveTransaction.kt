/*
 * Wraps two nested objects: Gson parses "data" into Data and "errors" into Errors, alongside the
 * message and status flag.
 */
package com.valnovo.model.savetransaction

import com.google.gson.annotations.SerializedName

data class SaveTransaction(

    @SerializedName("data")
    val data: Data,

    @SerializedName("message")
    val message: String,

    @SerializedName("errors")
    val errors: Errors,

    @SerializedName("status")
    val status: Boolean
)
