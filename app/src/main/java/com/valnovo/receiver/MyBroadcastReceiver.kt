/*
 * When its broadcast arrives, waits three seconds, passes the message and number from the extras
 * to MessageUtils.sendMessage, deletes the matching Schedule row through SugarRecord and announces
 * the id on a local "sms_event" broadcast.
 */
package com.valnovo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnovo.MessageUtils
import com.valnovo.common.Conts
import com.orm.SugarRecord
import java.io.Serializable

class MyBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("MyBroadcastReceiver", intent.toString())
        // Keeps the broadcast, and so the process, alive until the delayed send has run.
        val pendingResult = goAsync()
        val handler = Handler()
        handler.postDelayed({
            // With no extras at all scheduleId is null; with extras but no such key, getInt gives
            // 0.
            val scheduleId = intent.extras?.getInt(Conts.SCHEDULEDID)
            val message = intent.extras?.getString(Conts.SERVICEMESSAGE) ?: ""
            val mobileNo = intent.extras?.getString(Conts.MOBILE_NO) ?: ""

            MessageUtils.sendMessage(context, message, mobileNo, true)

            SugarRecord.executeQuery("DELETE FROM Schedule WHERE id = '$scheduleId'")
            val receiverIntent = Intent("sms_event")
            // Tell listeners which scheduled message was sent.
            receiverIntent.putExtra(Conts.SCHEDULEDID, scheduleId as Serializable?)
            LocalBroadcastManager.getInstance(context).sendBroadcast(receiverIntent)
            // Ends the goAsync result only after the send, the delete and the local broadcast, so
            // the broadcast counts as handled once the row is gone.
            pendingResult.finish()
        }, 3000)
    }
}
