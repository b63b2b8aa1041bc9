package com.valnovo.model.forgot

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of email_check: status is true when no account uses the email yet.
 */
class EmailResponse {
    @SerializedName("status")
    @Expose
    var status: Boolean? = null
}
