/*
 * Per-field validation messages from a change-password reply; each list stays null when the JSON
 * omits that key.
 */
package com.valnovo.model.changepass

import com.google.gson.annotations.SerializedName

data class Error(

    @SerializedName("new_password")
    var new_password: List<String>? = null,

    @SerializedName("confirm_password")
    var confirm_password: List<String>? = null,

    @SerializedName("id")
    var id: List<String>? = null

)
