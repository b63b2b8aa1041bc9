/*
 * Wraps a user record under data with message, status and an optional errors object.
 */
package com.valnovo.model.userdetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDetailResponse(
    @SerializedName("data") val userdetailModel: UserDetailModel,
    @SerializedName("message") val message: String,
    @SerializedName("status") val status: Boolean,
    @Expose
    @SerializedName("errors") var error: Error ? = null

)
