/*
 * Reacts to phone call events delivered through PhonecallReceiver1. Answered and outgoing calls
 * start one or two floating icon services after a delay; ended, waiting and missed calls stop
 * those services and may send an automatic message. Each event maps to a numeric service id whose
 * Callservice row, read through SugarRecord, must be switched on. Contacts marked ignored suppress
 * both paths, and Callhistory rows count the messages already sent to each number against the
 * row's nomsg limit and end date. onOutgoingCallEnded sets onOutgoingEnd and its start time before
 * calling Message, so MessageSend can route the send through CallLogWM; the delayed task then
 * clears both fields.
 */
package com.valnovo.receiver

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.widget.Toast
import com.valnovo.CallLogWM
import com.valnovo.MessageUtils
import com.valnovo.R
import com.valnovo.common.CommonUtils
import com.valnovo.common.Conts
import com.valnovo.model.Callhistory
import com.valnovo.model.Callservice
import com.valnovo.model.Contact
import com.valnovo.model.ReplyToNumber
import com.valnovo.model.Setting
import com.valnovo.services.ServiceReminderFloatingIcon
import com.valnovo.services.ServiceReminderFloatingIcon2
import com.orm.SugarRecord
import java.text.SimpleDateFormat
import java.util.Date

class CallReceiver : PhonecallReceiver1() {
    private val TAG = "PhonecallReceiver1"
    /**
     * Delay in milliseconds for a service-3 message when a delay is configured; it is overwritten
     * on each such call.
     */
    private var isec: Int = 0
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Computed once, when the instance is created, in the same yyyy-MM-dd pattern as the stored
     * end dates. Parsing both back through sdf compares whole days, with no time of day.
     */
    val currentDate = sdf.format(Date())

    /**
     * Set only by onOutgoingCallEnded and read by MessageSend to choose the CallLogWM path; the
     * scheduled send task resets both this flag and the start time.
     */
    private var onOutgoingEnd = false
    private var onOutgoingEndStartTime: Long = 0

    /**
     * Only logs; nothing starts until the call is answered.
     */
    override fun onIncomingCallStarted(ctx: Context, number: String?, start: Date) {
        Log.e(TAG, "onIncomingCallStarted: " + number)
    }

    /**
     * Icons start only when both the CANUSREACCESS and ISLOGIN flags are true; the 1000 passed on
     * is the delay in milliseconds before the services start.
     */
    override fun onIncomingCallAnswered(ctx: Context, number: String, start: Date, contryDialCode: String) {
        Log.e(TAG, "onIncomingCallAnswered: " + number)
        if (sharedPref!!.getBoolean(Conts.CANUSREACCESS)) {
            if (sharedPref!!.getBoolean(Conts.ISLOGIN)) {
                CallStarted(ctx, number, 1000, contryDialCode)
            }
        }
    }

    /**
     * Uses the same gate and the same 1000 ms delay as an answered incoming call.
     */
    override fun onOutgoingCallStarted(ctx: Context, number: String, start: Date, contryDialCode: String) {
        Log.e(TAG, "onOutgoingCallStarted: " + number)
        if (sharedPref!!.getBoolean(Conts.CANUSREACCESS)) {
            if (sharedPref!!.getBoolean(Conts.ISLOGIN)) {
                CallStarted(ctx, number, 1000, contryDialCode)
            }
        }
    }

    override fun onIncomingCallEnded(ctx: Context, number: String, start: Date, end: Date) {
        Log.e(TAG, "onIncomingCallEnded: $ ber")
        // Both icon services are stopped before any message work, so the overlay from CallStarted
        // does not outlive the call.
        ctx.stopService(Intent(ctx, ServiceReminderFloatingIcon::class.java))
        ctx.stopService(Intent(ctx, ServiceReminderFloatingIcon2::class.java))
        // Ended calls use service id 3, which is the only id that honours the ISDELAY setting in
        // Message.
        Message(ctx, number, 3000, 3)
    }

    override fun onOutgoingCallEnded(ctx: Context, number: String, start: Date, end: Date) {
        Log.e(TAG, "onOutgoingCallEnded: " + number)
        Log.e(TAG, "serviceDestoy: " + number)
        ctx.stopService(Intent(ctx, ServiceReminderFloatingIcon::class.java))
        ctx.stopService(Intent(ctx, ServiceReminderFloatingIcon2::class.java))

        // Must be set before Message runs, because MessageSend reads the flag synchronously to
        // pick the CallLogWM path.
        onOutgoingEnd = true
        onOutgoingEndStartTime = start.time
        Message(ctx, number, 3000, 3)
    }

    override fun onCallWaiting(ctx: Context, number: String, start: Date) {
        Log.e(TAG, "onCallWaiting: " + number)
        // Call waiting uses service id 5 with the standard 3000 ms delay.
        Message(ctx, number, 3000, 5)
    }

    override fun onMissedCall(ctx: Context, number: String, start: Date) {
        Log.e("-->>", "onMissedCall")
        // Missed calls use service id 1.
        Message(ctx, number, 3000, 1)
    }

    /**
     * Starts the floating icon services for an active call. Nothing starts unless at least one
     * setting is selected, service 6 is on and the number is not on the ignore list.
     */
    internal fun CallStarted(ctx: Context, number: String, sec: Int, contryDialCode: String) {
        var compareNumber = number
        // Only the number of selected Setting rows matters below: none means nothing starts, and
        // exactly two also starts the second icon service.
        val settingList: List<Setting> = SugarRecord.findWithQuery(Setting::class.java, "Select * from Setting where isselected = ?", "true")
        // Service 7 gates the ignore-list check; when it is off, ignoreCount stays 0 and every
        // number passes.
        val ans: List<Callservice> = SugarRecord.findWithQuery(Callservice::class.java, "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "7", "true")
        if (settingList.size != 0) {
            val list: List<Callservice> = SugarRecord.findWithQuery(Callservice::class.java, "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "6", "true")
            if (list.size != 0) {
                val ignoreList: List<Contact> = SugarRecord.findWithQuery(Contact::class.java, "Select * from CONTACT where isignored = ? ", "true")
                var ignoreCount = 0
                if (sharedPref!!.getBoolean(Conts.CANUSREACCESS)) {

                    if (ans != null && ans.isNotEmpty()) {

                        for (i in 0 until ignoreList.size) {

                            // Strip formatting characters before comparing with ignored contacts
                            compareNumber = compareNumber.replace(" ", "")
                                .replace("-", "")
                                .replace("(", "")
                                .replace(")", "")
                                .replace("0", "0")
                            val dashString = compareNumber.toCharArray()
                            // The first character is read; an empty number (a withheld caller) has none.
                            compareNumber = if (dashString.getOrNull(0).toString() == "0") {
                                compareNumber.substring(0)
                                compareNumber.replace("0", "0")
                            } else {
                                compareNumber.replace("", "")
                            }

                            Log.d("IgnoreList", "validNumber $compareNumber compareNumber ${ignoreList[i].contactno}")

                            // Matches when either number contains the other as a substring, then
                            // stops at the first hit. Otherwise PhoneNumberUtils.compare counts a
                            // match without stopping, so ignoreCount can exceed 1, but only zero
                            // versus non-zero is used.
                            if (compareNumber.contains(ignoreList[i].contactno.toString()) || ignoreList[i].contactno!!.contains(compareNumber)) {
                                ignoreCount++
                                break
                            }else if (PhoneNumberUtils.compare(ignoreList[i].contactno, compareNumber)) {
                                ignoreCount++
                            }

                        }
                    }
                }

                Log.d("IgnoreList", "ignoreCount $ignoreCount")

                if (list.size != 0 && ignoreCount == 0) {
                    // Handler() binds to the calling thread's looper, so the start runs sec
                    // milliseconds later on that thread.
                    Handler().postDelayed({
                        val intent = Intent(ctx, ServiceReminderFloatingIcon::class.java)
                        intent.putExtra(Conts.MOBILE_NO, number)
                        intent.putExtra(Conts.COUNTRYCODE, contryDialCode)
                        // If a plain start throws, for example when Android O or later refuses a
                        // background start, the service is retried with startForegroundService;
                        // below O the same plain start is tried again.
                        try {
                            ctx.startService(intent)
                        } catch (e: Exception) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ctx.startForegroundService(intent)
                            } else {
                                ctx.startService(intent)
                            }

                        }
                    }, sec.toLong())

                    // The second icon starts only when exactly two settings are selected, on the
                    // same delay as the first.
                    if (settingList.size == 2) {
                        Handler().postDelayed({
                            val intent = Intent(ctx, ServiceReminderFloatingIcon2::class.java)
                            intent.putExtra(Conts.MOBILE_NO, number)
                            intent.putExtra(Conts.COUNTRYCODE, contryDialCode)
                            try {
                                ctx.startService(intent)
                            } catch (e: Exception) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ctx.startForegroundService(intent)
                                } else {
                                    ctx.startService(intent)
                                }
                            }
                        }, sec.toLong())

                    }
                }
            }
        }
    }

    /**
     * Sends the automatic message for serviceId when the user is logged in. The reply-number path
     * takes precedence; otherwise the message goes through the Callservice row for serviceId, the
     * ignore list, the end date and the message limit, in that order.
     */
    private fun Message(
        ctx: Context,
        number: String,
        sec: Int,
        serviceId: Int
    ) {
        var compareNumber = number
        if (sharedPref!!.getBoolean(Conts.ISLOGIN)) {

            if (numberIsReplyNumber(number)) {
                replyToNumberMessageSend(ctx, number)
            } else {
                // Rows already logged for this service and this exact number string; their count
                // is checked against nomsg.
                val lst: List<Callhistory> = SugarRecord.findWithQuery(
                    Callhistory::class.java,
                    "Select * from CALLHISTORY where SERVICEID = ? and MOBILENUMBER = ?",
                    serviceId.toString(),
                    number
                )
                val list: List<Callservice> = SugarRecord.findWithQuery(
                    Callservice::class.java,
                    "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", serviceId.toString(), "true"
                )
                val ans: List<Callservice> = SugarRecord.findWithQuery(
                    Callservice::class.java,
                    "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "7",
                    "true"
                )

                // Nothing happens unless the row for serviceId is switched on; list[0] is the row
                // whose date, nomsg and message are used.
                if (list.size != 0) {
                    val ignoreList: List<Contact> = SugarRecord.findWithQuery(
                        Contact::class.java,
                        "Select * from CONTACT where isignored = ? ",
                        "true"
                    )

                    var ignoreCount = 0
                    if (sharedPref!!.getBoolean(Conts.CANUSREACCESS)) {

                        // The ignore check runs only when CANUSREACCESS is true and service 7 is
                        // on.
                        if (ans != null && ans.isNotEmpty()) {

                            for (i in 0 until ignoreList.size) {
                                val dashString = number.toCharArray()

                                // Each pass starts from number, which may be empty (a withheld
                                // caller), so at most one leading zero is stripped: for example,
                                // "0123-456 78" becomes "12345678".
                                compareNumber = if (dashString.getOrNull(0).toString() == "0") {
                                    val validNumber = number.substring(1)
                                    validNumber.replace("-", "").replace(" ", "")
                                } else {
                                    number.replace("-", "").replace(" ", "")
                                }

                                // Matching works as in CallStarted. An empty compareNumber is
                                // contained in every contact number, so a withheld caller counts
                                // as ignored whenever the ignore list is not empty.
                                if (compareNumber.replace("-", "").replace(" ", "").contains(ignoreList[i].contactno.toString()) || ignoreList[i].contactno.toString().replace(" ", "").contains(compareNumber)) {
                                    ignoreCount++
                                    break
                                } else if (PhoneNumberUtils.compare(ignoreList[i].contactno, compareNumber)) {
                                    ignoreCount++
                                }

                            }
                        }
                    }

                    if (ignoreCount == 0) {
                        // An empty end date sets isLimit, and then no message is sent at all.
                        val isLimit = if (list[0].date.isNotEmpty()) {
                            false
                        } else {
                            true
                        }
                        // Sends only while today is strictly before the stored date, so on the end
                        // date itself nothing is sent.
                        if (!isLimit &&
                            sdf.parse(currentDate).before(sdf.parse(list[0].date))
                        ) {

                            // For example, with nomsg 3 and three earlier rows for this number, 3
                            // < 3 fails and the out-of-limit toast is shown.
                            if (lst.size < list[0].nomsg) {
                                if (serviceId == 3) {
                                    if (!sharedPref!!.getBoolean(Conts.ISDELAY)) {
                                        MessageSend(ctx, number, 3000, list)
                                    } else {

                                        // DELAYTIME is read as minutes, for example 2 * 60 * 1000
                                        // = 120000 ms.
                                        isec =
                                            sharedPref!!.getInt(Conts.DELAYTIME) * 60 * 1000
                                        MessageSend(ctx, number, isec, list)
                                    }
                                } else {
                                    MessageSend(ctx, number, 3000, list)
                                }
                                // The history row is saved right away, before the delayed send
                                // runs, so it counts toward the limit even while the message is
                                // still pending.
                                val cal = Callhistory()
                                cal.mobilenumber = number
                                cal.serviceid = serviceId
                                cal.save()
                            } else {
                                Toast.makeText(
                                    ctx,
                                    ctx.getString(R.string.you_are_out_of_msg_limit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when service 9 is on and a ReplyToNumber row exists for the number. When
     * at least one contact exists, the loop also strips spaces, dashes and parentheses from the
     * number before the lookup.
     */
    private fun numberIsReplyNumber(number: String): Boolean {
        val ans: List<Callservice> = SugarRecord.findWithQuery(
            Callservice::class.java,
            "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "9",
            "true"
        )

        var validNumber = number

        if (ans != null && ans.isNotEmpty()) {
            val contacts: List<Contact> = SugarRecord.findWithQuery(Contact::class.java, "Select * from CONTACT")

            for (num in 0 until contacts.size) {
                validNumber = validNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("0", "0")
                val dashString = validNumber.toCharArray()
                validNumber = if (dashString.getOrNull(0).toString() == "0") {
                    validNumber.substring(0)
                    validNumber.replace("0", "0")
                } else {
                    validNumber.replace("", "")
                }
            }

            if (getReplyNumber(validNumber).isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Sends the stored reply text for this number under service 9, using the same ignore, end-date
     * and limit rules as Message.
     */
    private fun replyToNumberMessageSend(ctx: Context, number: String) {
        val list: List<Callservice> = SugarRecord.findWithQuery(
            Callservice::class.java,
            "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "7",
            "true"
        )
        // Service-9 history for this exact number, used for the nomsg limit.
        val lst: List<Callhistory> = SugarRecord.findWithQuery(
            Callhistory::class.java,
            "Select * from CALLHISTORY where SERVICEID = ? and MOBILENUMBER = ?", "9",
            number
        )
        // It is non-empty when reached through Message, because numberIsReplyNumber runs the same
        // query and returns false when it is empty; list2[0] relies on that.
        val list2: List<Callservice> = SugarRecord.findWithQuery(
            Callservice::class.java,
            "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "9",
            "true"
        )

        var compareNumber = number
        var ignoreCount = 0
        val ignoreList: List<Contact> = SugarRecord.findWithQuery(
            Contact::class.java,
            "Select * from CONTACT where isignored = ? ",
            "true"
        )
        // Here the ignore check depends only on service 7 being on, without the CANUSREACCESS flag
        // that Message requires.
        if (list != null  && list.isNotEmpty()) {
            for (i in 0 until ignoreList.size) {
                compareNumber = compareNumber.replace(" ", "")
                    .replace("-", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace("0", "0")
                val dashString = compareNumber.toCharArray()
                compareNumber = if (dashString.getOrNull(0).toString() == "0") {
                    compareNumber.substring(0)
                    compareNumber.replace("0", "0")
                } else {
                    compareNumber.replace("", "")
                }

                Log.d("IgnoreList", "validNumber $compareNumber compareNumber ${ignoreList[i].contactno}")

                if (compareNumber.contains(ignoreList[i].contactno.toString()) || ignoreList[i].contactno!!.contains(compareNumber)) {
                    ignoreCount++
                    break
                }else if (PhoneNumberUtils.compare(ignoreList[i].contactno, compareNumber)) {
                    ignoreCount++
                }

            }
        }
        if (ignoreCount == 0) {
            // The lookup uses the normalized compareNumber, but the message is sent to the
            // original number and logged under it.
            val nationalNumberList = getReplyNumber(compareNumber)
            if (nationalNumberList.isNotEmpty()) {

                val isLimit = if (list2[0].date.isNotEmpty()) {
                    false
                } else {
                    true
                }
                if (!isLimit &&
                    sdf.parse(currentDate).before(sdf.parse(list2[0].date))
                ) {

                    // Same limit rule as in Message: the send happens only while the history count
                    // is below nomsg.
                    if (lst.size < list2[0].nomsg) {

                        MessageUtils.sendMessage(
                            ctx,
                            nationalNumberList[0].message.toString(),
                            number,
                            false
                        )

                        val cal = Callhistory()
                        cal.mobilenumber = number
                        cal.serviceid = 9
                        cal.save()
                    } else {
                        Toast.makeText(ctx, ctx.getString(R.string.you_are_out_of_msg_limit), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    // Prefers entries stored under the national form of the number
    private fun getReplyNumber(validNumber: String): List<ReplyToNumber> {
        val national = SugarRecord.find(
            ReplyToNumber::class.java,
            "mobile_number = ?", CommonUtils.getNationalNumber(validNumber)
        )
        val inter = SugarRecord.find(
            ReplyToNumber::class.java,
            "mobile_number = ?", validNumber
        )

        // Both queries always run; the raw-number result is used only when the national form finds
        // nothing.
        return if (national.isNotEmpty()) {
            national
        } else {
            inter
        }
    }

    /**
     * Schedules the send of msgList[0].message after sec milliseconds; an empty list or a null
     * message sends nothing.
     */
    fun MessageSend(ctx: Context, number: String, sec: Int, msgList: List<Callservice>) {
        if (msgList.size != 0) {
            // After an outgoing call, the send goes through CallLogWM.startManager with the call's
            // start time instead of sending directly.
            if (onOutgoingEnd && onOutgoingEndStartTime > 0) {

                Handler().postDelayed({
                    val message = msgList[0].message
                    if (message != null) {
                        CallLogWM.startManager(
                            ctx,
                            onOutgoingEndStartTime,
                            number,
                            message
                        )
                    }

                    // The flag is cleared only when the delayed task runs, so an event that
                    // arrives before then still sees the outgoing state.
                    onOutgoingEnd = false
                    onOutgoingEndStartTime = 0

                }, sec.toLong())
            } else {
                Handler().postDelayed({
                    val message = msgList[0].message
                    if (message != null) {
                        MessageUtils.sendMessage(
                            ctx,
                            message,
                            number
                        )
                    }

                    // Cleared here as well, so a stale outgoing flag cannot carry over to a later
                    // send.
                    onOutgoingEnd = false
                    onOutgoingEndStartTime = 0

                }, sec.toLong())
            }
        }
    }

}
