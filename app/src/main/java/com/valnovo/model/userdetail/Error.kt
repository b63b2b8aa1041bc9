/*
 * Gson fills each field with the string list under its key; a key missing from the JSON leaves
 * that field null.
 */
package com.valnovo.model.userdetail

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("id") var id: List<String>? = null,
    @SerializedName("firstname") var firstname: List<String>? = null,
    @SerializedName("email") var email: List<String>? = null
)
