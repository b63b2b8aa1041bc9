package com.valnovo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Date
import java.util.Locale

/**
 * Turns the phone-state and outgoing-call broadcasts into call events. The last state, the call's
 * start, its direction and its number live in the companion, because every broadcast may reach a
 * new receiver instance.
 */
abstract class PhonecallReceiver1 : BroadcastReceiver() {

    protected var sharedPref: SharedPref? = null

    protected abstract fun onIncomingCallStarted(ctx: Context, number: String?, start: Date)
    protected abstract fun onIncomingCallAnswered(ctx: Context, number: String, start: Date, contryDialCode: String)
    protected abstract fun onOutgoingCallStarted(ctx: Context, number: String, start: Date, contryDialCode: String)
    protected abstract fun onIncomingCallEnded(ctx: Context, number: String, start: Date, end: Date)
    protected abstract fun onOutgoingCallEnded(ctx: Context, number: String, start: Date, end: Date)
    protected abstract fun onCallWaiting(ctx: Context, number: String, start: Date)
    protected abstract fun onMissedCall(ctx: Context, number: String, start: Date)

    override fun onReceive(context: Context, intent: Intent) {
        sharedPref = SharedPref(context)
        if (intent.action == Intent.ACTION_NEW_OUTGOING_CALL) {
            // Comes before the off-hook state of the call it dials.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
        } else if (intent.action == TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
            val state = when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
                TelephonyManager.EXTRA_STATE_RINGING -> TelephonyManager.CALL_STATE_RINGING
                TelephonyManager.EXTRA_STATE_OFFHOOK -> TelephonyManager.CALL_STATE_OFFHOOK
                else -> TelephonyManager.CALL_STATE_IDLE
            }
            onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
        }
    }

    /**
     * IDLE to RINGING: incoming call; RINGING to OFFHOOK: answered; IDLE to OFFHOOK: outgoing call;
     * RINGING to IDLE: missed; OFFHOOK to IDLE: the call ended; RINGING during OFFHOOK: a waiting
     * call, which leaves the active call's state and number as they are.
     */
    private fun onCallStateChanged(context: Context, state: Int, number: String?) {
        if (lastState == state) {
            // Since Android 9 each change is sent twice, and only the copy for holders of
            // READ_CALL_LOG carries the number.
            if (state != TelephonyManager.CALL_STATE_IDLE && savedNumber == null) savedNumber = number
            return
        }
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // Only the copy with the number is reported, so a waiting call is reported once.
                    if (number != null) onCallWaiting(context, number, Date())
                    return
                }
                isIncoming = true
                callStartTime = Date()
                savedNumber = number
                onIncomingCallStarted(context, number, callStartTime)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                callStartTime = Date()
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false
                    if (number != null) savedNumber = number
                    onOutgoingCallStarted(context, savedNumber ?: "", callStartTime, countryDialCode(context))
                } else {
                    isIncoming = true
                    onIncomingCallAnswered(context, savedNumber ?: "", callStartTime, countryDialCode(context))
                }
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber ?: "", callStartTime)
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber ?: "", callStartTime, Date())
                } else {
                    onOutgoingCallEnded(context, savedNumber ?: "", callStartTime, Date())
                }
                savedNumber = null
            }
        }
        lastState = state
    }

    /**
     * The dial code (e.g. "972") of the SIM's country, or the one saved at login when the SIM names
     * no country.
     */
    private fun countryDialCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(telephonyManager.simCountryIso?.uppercase(Locale.ROOT))
        return if (code != 0) code.toString() else sharedPref!!.getDataFromPref(Conts.KEY_COUNTRY_MOBILE_CODE)
    }

    companion object {
        private var lastState = TelephonyManager.CALL_STATE_IDLE
        private var callStartTime: Date = Date()
        private var isIncoming = false
        private var savedNumber: String? = null
    }
}
