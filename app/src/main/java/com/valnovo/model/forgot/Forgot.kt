/*
 * Wraps a mobile number; with no annotation, Gson uses mobile_no as the JSON key.
 */
package com.valnovo.model.forgot

data class Forgot(
    val mobile_no:String
)
