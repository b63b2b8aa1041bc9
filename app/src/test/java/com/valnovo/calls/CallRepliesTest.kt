/*
 * Drives the call replies end to end. Calls' helpers send the phone's ring, off-hook, dial and
 * hang-up broadcasts and collect the texts that go out as number and text pairs. The service rows
 * seeded at login decide which text each call gets: 1 no answer, 3 end of call, 5 waiting call, 7
 * ignore list, and 9 a per-number reply. idle moves time forward, so a test can show a text comes
 * at 3 s and not before.
 */
package com.valnovo.calls

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.EndCallActivity
import com.valnovo.activity.GeneralSettingActivity
import com.valnovo.calls.Calls.app
import com.valnovo.calls.Calls.callService
import com.valnovo.calls.Calls.dial
import com.valnovo.calls.Calls.drainStarted
import com.valnovo.calls.Calls.hangUp
import com.valnovo.calls.Calls.idle
import com.valnovo.calls.Calls.lastSms
import com.valnovo.calls.Calls.loggedInHome
import com.valnovo.calls.Calls.offhook
import com.valnovo.calls.Calls.ring
import com.valnovo.calls.Calls.service
import com.valnovo.calls.Calls.sms
import com.valnovo.common.Conts
import com.valnovo.model.Callhistory
import com.valnovo.model.Contact
import com.valnovo.model.ReplyToNumber
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** The phone's call broadcasts reach CallReceiver through CallBroadcastService and the caller gets a text. */
@RunWith(RobolectricTestRunner::class)
class CallRepliesTest {

    @After
    fun end() = Calls.end()

    /**
     * Counts the Callhistory rows stored for one service and number, to show a reply was recorded
     * once or not at all.
     */
    private fun history(number: String, serviceId: Int) = SugarRecord.find(Callhistory::class.java,
        "SERVICEID = ? and MOBILENUMBER = ?", serviceId.toString(), number).size

    private fun missed(number: String) {
        // A ring followed by hang-up with no off-hook between is a missed call.
        ring(number)
        hangUp(number)
    }

    /** Sent 3 s after the call, or never: returns what went out then. */
    private fun smsAfterCall(): Pair<String, String>? {
        // 2900 ms shows nothing comes early, and 200 more reaches 3100 ms, past the 3 s mark. The
        // text is then cleared so the next call starts from none.
        idle(2900)
        assertNull("nothing before 3 s", lastSms())
        idle(200)
        return lastSms().also { Calls.clearSms() }
    }

    @Test
    fun missedCallGetsTheNoAnswerTextBySmsWhileTheServiceRuns() {
        loggedInHome()
        val service = callService()
        val caller = "0541112233"

        missed(caller)

        assertEquals("Sorry, I can't answer right now. I will call you back soon.", service(1).message)
        assertEquals(caller to sms(service(1).message!!), smsAfterCall())
        // One history row: the broadcasts reached one receiver, once.
        assertEquals(1, history(caller, 1))

        // With the service destroyed the broadcasts no longer lead to a text, even 5 s later.
        service.destroy()
        missed("0541112234")
        idle(5000)
        assertNull(lastSms())
    }

    @Test
    fun endedCallGetsTheEndTextAtOnceOrAfterTheDelayMinutes() {
        loggedInHome()
        callService()
        ring("0541112240")
        offhook("0541112240")
        hangUp("0541112240")
        assertEquals("0541112240" to sms("Thank you for calling. Have a nice day!"), smsAfterCall())

        // Home card 1: the user writes a text and asks for it 2 minutes after the call.
        val end = Robolectric.buildActivity(EndCallActivity::class.java, Intent(app, EndCallActivity::class.java)
            .putExtra(Conts.SERVICEID, 3).putExtra(Conts.SERVICENAME, "End of call")
            .putExtra(Conts.SERVICESTATUS, "true").putExtra(Conts.SERVICEMESSAGE, service(3).message)).setup().get()
        // Delay chosen with 2: the submitted text replaces the end text and is due 2 × 60 000 =
        // 120 000 ms after the call.
        end.findViewById<RadioButton>(R.id.rbDelay).performClick()
        end.findViewById<EditText>(R.id.et_delay_end_call).setText("2")
        end.findViewById<EditText>(R.id.et_msg).setText("Thanks, I will text you the details.")
        end.findViewById<TextView>(R.id.tv_submit).performClick()

        ring("0541112241")
        offhook("0541112241")
        hangUp("0541112241")
        // At 119 000 ms, 1 s short of the delay, nothing has gone; the next 1000 ms reaches 120
        // 000 and the text goes out.
        idle(119000)
        assertNull(lastSms())
        idle(1000)
        assertEquals("0541112241" to sms("Thanks, I will text you the details."), lastSms())
    }

    @Test
    fun waitingCallGetsTheWaitingTextAndTheActiveCallKeepsItsNumber() {
        loggedInHome()
        callService()
        ring("0541112250")
        offhook("0541112250")
        // A second ring while the first call is off-hook is a waiting call, and the waiting text
        // goes to the new number.
        ring("0541112251")
        assertEquals("0541112251" to sms("I am on another call right now. I will call you back shortly."), smsAfterCall())

        offhook("0541112251")
        // Hanging up the first call sends the end text to its own number, so answering the waiting
        // call did not replace the active number.
        hangUp("0541112250")
        assertEquals("0541112250" to sms("Thank you for calling. Have a nice day!"), smsAfterCall())
        assertEquals(1, history("0541112251", 5))
    }

    @Test
    fun outgoingCallIsAnsweredOnlyWhenTheCallLogShowsADuration() {
        loggedInHome()
        callService()
        Calls.initWorkManager()
        CallLogProvider.install()

        dial("0541112260")
        // The call log gives the dialed call 42 s; callLogWorkDone runs the queued check, which
        // sends the end text, while the second call, logged with 0 s, gets none.
        CallLogProvider.outgoing("0541112260", 42)
        hangUp("0541112260")
        idle(3000)
        Calls.callLogWorkDone(1)
        assertEquals("0541112260" to sms("Thank you for calling. Have a nice day!"), lastSms())
        Calls.clearSms()

        // Not answered: the log shows no duration.
        dial("0541112261")
        CallLogProvider.outgoing("0541112261", 0)
        hangUp("0541112261")
        idle(3000)
        Calls.callLogWorkDone(2)
        assertNull(lastSms())
    }

    @Test
    fun anOutgoingCallThatSentNothingLeavesTheNextCallItsOwnText() {
        loggedInHome()
        callService()
        // The dialed number is ignored in its +1 form, so the outgoing call sends nothing. The
        // next missed call must still get service 1's text.
        Contact().apply { contactno = "+10541112265"; isignored = "true" }.save()
        dial("0541112265")
        hangUp("0541112265")
        assertNull(smsAfterCall())

        missed("0541112266")
        assertEquals("0541112266" to sms(service(1).message!!), smsAfterCall())
    }

    @Test
    fun aNumberWithAReplyGetsThatReplyInsteadOfTheServiceText() {
        loggedInHome()
        callService()
        // As the reply screen saves it, for a contact stored in the national form.
        ReplyToNumber().apply {
            // Stored in the national form, the reply still matches a call from +972541112270.
            mobileNumber = "0541112270"
            contactName = "Noa"
            message = "Noa, I will call you after the meeting."
            timeStamp = 1L
        }.save()

        missed("+972541112270")
        // The reply is out after idle. Five more seconds bring no second text, and history shows
        // the call under 9 and none under 1.
        idle()
        assertEquals("+972541112270" to sms("Noa, I will call you after the meeting."), lastSms())
        Calls.clearSms()
        idle(5000)
        assertNull(lastSms())
        assertEquals(1, history("+972541112270", 9))
        assertEquals(0, history("+972541112270", 1))
    }

    @Test
    fun ignoredNumbersGetNothingWhileTheIgnoreListIsOn() {
        loggedInHome()
        callService()
        // As the ignore screen saves a typed number with the picker's country code.
        Contact().apply {
            isadded = "true"
            contactname = "0547778899"
            contactno = "+10547778899"
            isignored = "true"
        }.save()

        // The stored +10547778899 matches both the national number and the formatted +1 form, and
        // ignored calls leave no history rows. 0547778800, which differs in its last digits, still
        // gets a text.
        missed("0547778899")
        assertNull(smsAfterCall())
        missed("+1 054-777-8899")
        assertNull(smsAfterCall())
        assertEquals(0, SugarRecord.listAll(Callhistory::class.java).size)
        missed("0547778800")
        assertEquals("0547778800", smsAfterCall()?.first)
        // A withheld number, given as empty, gets nothing.
        missed("") // a withheld number
        assertNull(smsAfterCall())

        // Ignore list switched off (service 7): the number gets the text again.
        service(7).apply { serviceon = "false" }.save()
        // With serviceon false on service 7 the ignore list is off, so the same number is answered
        // again.
        missed("0547778899")
        assertEquals("0547778899", smsAfterCall()?.first)
    }

    @Test
    fun theMessageLimitAndTheEndDateStopTheTexts() {
        loggedInHome()
        callService()
        // As the general settings screen saves one message for the no-answer service.
        service(1).apply { nomsg = 1 }.save()
        // With nomsg 1 only one text goes out; the second missed call gets none, shows the
        // out-of-limit toast and adds no history row.
        missed("0541112280")
        assertEquals("0541112280", smsAfterCall()?.first)
        missed("0541112280")
        assertNull(smsAfterCall())
        assertEquals(app.getString(R.string.you_are_out_of_msg_limit), ShadowToast.getTextOfLatestToast())
        assertEquals(1, history("0541112280", 1))

        // The period ends today: nothing more for anyone.
        service(1).apply { nomsg = 5; date = SimpleDateFormat("yyyy-MM-dd").format(Date()) }.save()
        // An end date of today stops the no-answer text even with the limit raised to 5, and no
        // history row is written.
        missed("0541112281")
        assertNull(smsAfterCall())
        assertEquals(0, history("0541112281", 1))
    }

    @Test
    fun withWhatsAppChosenTheTextOpensWhatsApp() {
        loggedInHome()
        callService()
        val settings = Robolectric.buildActivity(GeneralSettingActivity::class.java).setup().get()
        settings.findViewById<RadioButton>(R.id.btnWhatsApp).performClick()
        // drainStarted removes what the settings screen started, so the next started activity is
        // the one the call opens.
        drainStarted()

        missed("0541112290")
        idle(3000)

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://api.whatsapp.com/send?phone=0541112290 &text=" + sms(service(1).message!!), opened.data.toString())
        // The VIEW intent is started from the application, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK; with WhatsApp chosen, no SMS goes out.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertNull(lastSms())
    }
}
