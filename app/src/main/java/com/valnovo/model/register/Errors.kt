/*
 * Holds lists of strings per field, read from JSON: Gson maps each snake_case key onto a property,
 * and an absent key leaves it null.
 */
package com.valnovo.model.register

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Errors {
    @SerializedName("mobile_no")
    @Expose
    var mobileNo: List<String>? = null

    @SerializedName("email")
    @Expose
    var email: List<String>? = null

    @SerializedName("device_type")
    @Expose
    var deviceType: List<String>? = null

    @SerializedName("device_token")
    @Expose
    var deviceToken: List<String>? = null
}
