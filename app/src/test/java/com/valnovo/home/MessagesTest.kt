/*
 * Drives the scheduled-message and reply-to-number screens end to end, each reached from a Home
 * card opened for a free user. The first test goes from card 5 through NewMessageActivity to one
 * saved Schedule row and one RTC_WAKEUP alarm, then fires the alarm and checks the text sent and
 * the row removed. The second goes from card 6 through CreateReplyMessageActivity to one
 * ReplyTable row and one ReplyToNumber row per number, then waits for the WorkManager job that
 * texts them. Outgoing texts are read from PhoneSms, registered as a shadow in @Config, and
 * compared with the bodies sms() builds.
 */
package com.valnovo.home

import android.app.*
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.*
import androidx.work.impl.WorkManagerImpl
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.*
import com.valnovo.activity.reply.*
import com.valnovo.model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Scheduled messages (Home card 5) and replies to numbers (Home card 6). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneSms::class])
class MessagesTest {

    /**
     * The exact body each sent text is expected to carry: the user's text, three newlines and the
     * signature line, so sms("Hi") gives "Hi\n\n\nPowered by : Controlled Reply".
     */
    private fun sms(text: String) = "$text\n\n\nPowered by : Controlled Reply"

    /** Number (typed, then picked in mode 1), message, date and time; the alarm sends it. */
    @Test
    fun scheduledMessageIsSavedAlarmedSentAndRemoved() {
        // The contact's number is stored stripped of spaces and dash, as "0501234567", which is
        // the form the later checks expect.
        phoneContacts("Dana Levi" to "050-123 4567")
        // Set up before any screen opens, because the alarm later sends through PhoneSms and the
        // test reads its sent list.
        PhoneSms.use()
        // A free user, so card 5 returns an intent for ScheduleActivity; tapCard returns null for
        // a locked card.
        val scheduleCtrl = open<ScheduleActivity>(tapCard(openHome(newUser(isFree = "1")).get(), 5)!!)
        val schedule = scheduleCtrl.get()
        assertTrue(schedule.shows(R.id.line_blank_schedule))
        // Service 8 is off while there are no schedules; after the first one is saved and the list
        // reloads, it reads "true".
        assertEquals("false", service(8).serviceon)

        val newCtrl = open<NewMessageActivity>(tapOn(schedule, R.id.btn_add_new_message)!!)
        val screen = newCtrl.get()
        // Typed: the leading 0 gives way to the picker's code.
        typeNumber(screen, R.id.line_add_number, "0529998888")
        // "0529998888" becomes "+1529998888": the leading 0 is dropped and the picker's code "+1"
        // is put in front.
        assertEquals("+1529998888", screen.text(R.id.tv_mobile_number))
        // Mode 1 picks a single contact, so the list has no Done button and one tap returns the
        // result.
        val (list, started) = pickList(screen, R.id.line_add_number, 1)
        assertFalse(list.shows(R.id.tv_done))
        refreshContacts(list, 1)
        tapContact(list, "Dana Levi")
        returnResult(list, newCtrl, started)
        // The picked contact replaces the typed number, and its name is filled in as well.
        assertEquals("0501234567" to "Dana Levi", screen.text(R.id.tv_mobile_number) to screen.text(R.id.tv_name))

        screen.tap(R.id.tv_submit)
        // An empty message is refused with a toast and the screen stays open.
        assertToast(R.string.message_cant_be_empty)
        screen.enter(R.id.et_new_msg, "Meeting moved to ten")
        // Tomorrow at 09:30:00.000. Seconds and milliseconds are zeroed so that the alarm's
        // trigger time can equal at.timeInMillis exactly.
        val at = Calendar.getInstance().apply {
            add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        screen.tap(R.id.tv_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
            getButton(BUTTON_POSITIVE).performClick()
        }
        screen.tap(R.id.tv_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30); getButton(BUTTON_POSITIVE).performClick() }
        settle()
        // The screen shows the date as day, English month abbreviation and four-digit year, joined
        // by dashes, and the saved row keeps that same string.
        val date = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(at.time)
        assertEquals(date to "09:30 AM", screen.text(R.id.tv_date) to screen.text(R.id.tv_time))
        screen.tap(R.id.tv_submit)
        assertTrue(screen.isFinishing)

        // single() fails if the submit saved no row or more than one.
        val row = SugarRecord.listAll(Schedule::class.java).single()
        assertEquals(listOf("Dana Levi", "0501234567", "Meeting moved to ten", date, "09:30 AM"),
            listOf(row.contact_name, row.mobile_number, row.message, row.date, row.time))
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single()
        // The alarm is exact to the millisecond and wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP to at.timeInMillis, alarm.type to alarm.triggerAtTime)

        // Pausing and resuming reloads the list, which now shows the row and switches service 8
        // on.
        scheduleCtrl.pause().resume()
        val rv = schedule.findViewById<RecyclerView>(R.id.rv_schedule)
        assertEquals(1, rv.adapter!!.itemCount)
        assertTrue(schedule.checked(R.id.switch_schedule))
        assertEquals("true", service(8).serviceon)

        // The alarm fires: MyBroadcastReceiver texts 3 s later, deletes the row, the list reloads.
        alarms.fireAlarm(alarm)
        // settle() lets the broadcast run; the main looper is then advanced 3 seconds of fake time
        // so the delayed send happens. With a shorter wait, PhoneSms.sent would still be empty.
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("0501234567" to sms("Meeting moved to ten")), PhoneSms.sent)
        assertTrue(SugarRecord.listAll(Schedule::class.java).isEmpty())
        // The adapter already bound to the list reports 0 without another resume, so the screen
        // reloads on its own once the row is deleted.
        assertEquals(0, rv.adapter!!.itemCount)
    }

    /** Picked (mode 2) and typed numbers; rows saved; WorkManager texts each. */
    @Test
    fun replyIsSavedForPickedAndTypedNumbersAndSentToEach() {
        // WorkManager as BUILD.md says it runs here, fresh for this test's application.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        // Both static instances are cleared, because WorkManager.initialize throws if an instance
        // left by an earlier test's application is still set.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        val app = RuntimeEnvironment.getApplication()
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        phoneContacts("Dana Levi" to "050-123 4567", "Avi Cohen" to "+972 52-765-4321")
        PhoneSms.use()
        // Card 6 with a free user opens the reply list, empty at first.
        val listCtrl = open<ReplyToNumberActivity>(tapCard(openHome(newUser(isFree = "1")).get(), 6)!!)
        val list = listCtrl.get()
        assertTrue(list.shows(R.id.line_blank_reply))

        val createCtrl = open<CreateReplyMessageActivity>(tapOn(list, R.id.btn_add_new_message)!!)
        val screen = createCtrl.get()
        // Mode 2 allows several contacts and confirms them with Done.
        val (contacts, started) = pickList(screen, R.id.line_add_number, 2)
        refreshContacts(contacts, 2)
        tapContact(contacts, "Dana Levi")
        tapContact(contacts, "Avi Cohen")
        contacts.tap(R.id.tv_done)
        returnResult(contacts, createCtrl, started)
        // The picked names appear in list order, not tap order, joined by a comma with no space.
        assertEquals("Avi Cohen,Dana Levi", screen.text(R.id.tv_mobile_number))
        typeNumber(screen, R.id.line_add_number, "0529998888")
        // The typed number replaces the label, but the two picked contacts are kept: three numbers
        // are saved below.
        assertEquals("+1529998888", screen.text(R.id.tv_mobile_number))

        screen.enter(R.id.et_new_msg, "Driving, will call back")
        screen.tap(R.id.tv_submit)
        assertTrue(screen.isFinishing)
        val reply = SugarRecord.listAll(ReplyTable::class.java).single()
        // countNumbers is 3: two picked and one typed.
        assertEquals("Driving, will call back" to 3, reply.message to reply.countNumbers)
        val rows = SugarRecord.listAll(ReplyToNumber::class.java)
        // The rows come in list order for the picked contacts, followed by the typed number.
        assertEquals(listOf("+972 52-765-4321", "0501234567", "+1529998888"), rows.map { it.mobileNumber })
        // Each row is tied to the ReplyTable row by the same timestamp and message.
        assertTrue(rows.all { it.timeStamp == reply.timestamp && it.message == reply.message })

        val tag = WorkManagerReplayToNumber::class.java.name
        // WorkManager tags every request with its worker's class name, so the query finds the one
        // job, and the wait lasts until it has SUCCEEDED.
        idleUntil("reply work") { WorkManager.getInstance(app).getWorkInfosByTag(tag).get().singleOrNull()?.state == WorkInfo.State.SUCCEEDED }
        // Each number is texted once, in the order of the rows.
        assertEquals(rows.map { it.mobileNumber to sms("Driving, will call back") }, PhoneSms.sent)
        listCtrl.pause().resume()
        // The three numbers appear as a single row in the list.
        assertEquals(1, list.count(R.id.rv_reply))

        // A number that already has a reply is refused.
        val again = open<CreateReplyMessageActivity>(tapOn(list, R.id.btn_add_new_message)!!).get()
        // "+1529998888" already has a reply, so this number is refused.
        typeNumber(again, R.id.line_add_number, "0529998888")
        again.enter(R.id.et_new_msg, "Another text")
        again.tap(R.id.tv_submit)
        assertToast("Reply message for  is already added")
        assertFalse(again.isFinishing)
        // The refusal leaves the table as it was.
        assertEquals(1, SugarRecord.listAll(ReplyTable::class.java).size)
    }
}
