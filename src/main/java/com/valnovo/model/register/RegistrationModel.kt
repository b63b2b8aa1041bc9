package com.valnovo.model.register

import com.valnovo.model.login.LoginModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only fields marked with Expose survive a Gson built with excludeFieldsWithoutExposeAnnotation.
 * Under that setting, loginModel and message would stay null.
 */
class RegistrationModel {
    @SerializedName("status")
    @Expose
    private val status: Boolean? = null

    @SerializedName("data")
    var loginModel: LoginModel? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("errors")
    @Expose
    private val errors: Errors? = null

}
