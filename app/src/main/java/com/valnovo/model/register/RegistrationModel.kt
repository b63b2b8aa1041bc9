/*
 * Gson fills this from JSON, parsing "data" into a LoginModel and "errors" into an Errors.
 */
package com.valnovo.model.register

import com.valnovo.model.login.LoginModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationModel {
    @SerializedName("status")
    @Expose
    val status: Boolean = false

    /**
     * Stays unset if the JSON lacks "data"; reading it then throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("data")
    lateinit var loginModel: LoginModel

    @SerializedName("message")
    var message: String? = null

    @SerializedName("errors")
    @Expose
    val errors: Errors? = null

}
