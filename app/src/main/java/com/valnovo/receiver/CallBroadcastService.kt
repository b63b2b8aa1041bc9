package com.valnovo.receiver

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.telephony.TelephonyManager

/**
 * Keeps CallReceiver at work for the phone-state and outgoing-call broadcasts while it runs.
 * HomeActivity starts it on every onCreate; a second start keeps the one registration.
 */
class CallBroadcastService : Service() {

    /**
     * Hands each broadcast to a new CallReceiver, as the system does for a receiver in the
     * manifest: CallReceiver keeps the day and the outgoing-call flags per instance.
     */
    private val callReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            CallReceiver().onReceive(context, intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL)
        registerReceiver(callReceiver, filter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(callReceiver)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
