/*
 * Holds the JSON reply to a subscription check: a success flag, a message, per-field errors, and
 * the free and subscription states as strings.
 */
package com.valnovo.model.checksubscription

import com.google.gson.annotations.SerializedName

data class CheckSubscription(

      @SerializedName("errors")
      val errors: Errors,

        @SerializedName("is_free")
      val is_free: String,

      @SerializedName("message")
      val message: String,

      @SerializedName("status")
      val status: Boolean,


      @SerializedName("subscription_status")
      val subscriptionStatus: String


)
