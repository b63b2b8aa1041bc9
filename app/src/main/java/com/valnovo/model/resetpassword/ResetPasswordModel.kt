/*
 * Gson fills status, message and errors from JSON; any absent key leaves its field null.
 */
package com.valnovo.model.resetpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResetPasswordModel {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Kept private, so Kotlin callers reach it only through getResetErrors and setResetErrors.
     */
    @SerializedName("errors")
    @Expose
    private var errors: ResetErrors? = null

    fun getResetErrors(): ResetErrors? {
        return errors
    }

    fun setResetErrors(errors: ResetErrors) {
        this.errors = errors
    }
}
