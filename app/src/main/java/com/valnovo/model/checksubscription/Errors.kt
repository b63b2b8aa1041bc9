/*
 * Holds validation messages tied to the user_id field of a subscription-check reply.
 */
package com.valnovo.model.checksubscription

import com.google.gson.annotations.SerializedName

data class Errors(

    @SerializedName("user_id")
    val userId: List<String>

)
