/*
 * Sends a reply text with a fixed footer appended, either as SMS or through WhatsApp, depending on
 * a stored preference or a forcing flag.
 */
package com.valnovo

import android.content.Context
import android.telephony.SmsManager
import com.valnovo.common.CommonUtils
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref

class MessageUtils {

    companion object {

        fun sendMessage(ctx: Context,message: String,number: String)
        {
            // This delegates with scheduleSend false, so the stored preference picks the channel.
            sendMessage(ctx,message,number,false)
        }

        fun sendMessage(ctx: Context,message: String,number: String,scheduleSend: Boolean) {

            var text = StringBuilder()
            text.append(message)
            text.append("\n\n\n")

            text.append("Powered by : Controlled Reply")

            try {

                // The preference defaults to true, so SMS is used unless false has been stored.
                val UserSMS = SharedPref(ctx).getBoolean(Conts.USER_MESSAGE_SELECTION,
                    true)

                if (scheduleSend || UserSMS) {
                    val smsManager = SmsManager.getDefault()
                    // divideMessage splits text that exceeds one SMS. The default service center is
                    // used, and no sent or delivery intents are passed.
                    val messagelist = smsManager.divideMessage(text.toString())
                    smsManager.sendMultipartTextMessage(number, null, messagelist, null, null)
                } else {

                    // WhatsApp receives the same text, footer included.
                    CommonUtils(ctx).openWhatsApp(text.toString(),number)

                }
            }
            catch (e: Exception) {
                // A failure in either channel is only logged, and the caller is not told that the
                // message was not sent.
                e.printStackTrace()
            }

        }
    }



}
