/*
 * Gson reads the "confirm_password" key into a list of strings; an absent key means null.
 */
package com.valnovo.model.resetpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResetErrors {
    @SerializedName("confirm_password")
    @Expose
    var confirmPassword: List<String>? = null
}
