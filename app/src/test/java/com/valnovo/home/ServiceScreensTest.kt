package com.valnovo.home

import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.*
import com.valnovo.common.Conts
import com.valnovo.model.Setting
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar

/** The service message screens (Home cards 0 to 3) and the general settings. */
@RunWith(RobolectricTestRunner::class)
class ServiceScreensTest {

    /** Cards 0, 2 and 3 (services 1, 5, 6); card 3 needs access, given by the user's record. */
    @Test
    fun serviceMessageScreensSwitchAtOnceRefuseEmptyAndSave() {
        val ctrl = openHome(newUser(isFree = "1"))
        for ((card, id) in listOf(0 to 1, 2 to 5, 3 to 6)) {
            val intent = tapCard(ctrl.get(), card)!!
            assertEquals(id, intent.getIntExtra(Conts.SERVICEID, 0))
            val screen = open<CallServiceManageActivity>(intent).get()
            val text = service(id).message!!
            assertEquals(text to " ${140 - text.length} / 140 ", screen.text(R.id.et_msg) to screen.text(R.id.tv_text_count))
            screen.tap(R.id.switch_service)
            assertEquals("false", service(id).serviceon)

            screen.enter(R.id.et_msg, "")
            screen.tap(R.id.tv_submit)
            assertToast(R.string.message_cant_be_empty)
            assertFalse(screen.isFinishing)
            screen.enter(R.id.et_msg, "Busy with service $id")
            assertEquals(" 121 / 140 ", screen.text(R.id.tv_text_count))
            screen.tap(R.id.tv_submit)
            assertTrue(screen.isFinishing)
            assertEquals("Busy with service $id" to "false", service(id).run { message to serviceon })
            resumeHome(ctrl)
        }
        // The user's own texts stay when Home fetches the server's again; the others follow it.
        val endOfCall = service(3).message
        pref.setDataInPref(Conts.USER_LANGUAGE, "ar")
        resumeHome(ctrl)
        assertNotEquals(endOfCall, service(3).message)
        assertEquals(listOf(1, 5, 6).map { "Busy with service $it" }, listOf(1, 5, 6).map { service(it).message })
    }

    /** Card 1 (service 3): message, switch, and sending immediately or after N minutes. */
    @Test
    fun endOfCallScreenSavesMessageSwitchAndDelay() {
        val ctrl = openHome(newUser())
        var screen = open<EndCallActivity>(tapCard(ctrl.get(), 1)!!).get()
        assertTrue(screen.checked(R.id.rbImmediately))
        assertFalse(screen.shows(R.id.line_Delay))
        screen.tap(R.id.switch_service)
        assertEquals("false", service(3).serviceon)

        screen.tap(R.id.rbDelay)
        assertTrue(pref.getBoolean(Conts.ISDELAY))
        assertTrue(screen.shows(R.id.line_Delay))
        screen.enter(R.id.et_delay_end_call, "")
        screen.enter(R.id.et_msg, "")
        screen.tap(R.id.tv_submit)
        assertToast(R.string.message_cant_be_empty)
        assertFalse(screen.isFinishing)
        screen.enter(R.id.et_delay_end_call, "5")
        screen.enter(R.id.et_msg, "Thanks for the call")
        screen.tap(R.id.tv_submit)
        assertTrue(screen.isFinishing)
        assertEquals(5, pref.getInt(Conts.DELAYTIME))
        assertEquals("Thanks for the call" to "false", service(3).run { message to serviceon })

        // Opened again: the delay shows; switched to immediately, the delay is saved as 0.
        resumeHome(ctrl)
        screen = open<EndCallActivity>(tapCard(ctrl.get(), 1)!!).get()
        assertEquals("Thanks for the call" to "5", screen.text(R.id.et_msg) to screen.text(R.id.et_delay_end_call))
        assertFalse(screen.checked(R.id.switch_service))
        assertTrue(screen.checked(R.id.rbDelay))
        screen.tap(R.id.rbImmediately)
        screen.tap(R.id.tv_submit)
        assertFalse(pref.getBoolean(Conts.ISDELAY))
        assertEquals(0, pref.getInt(Conts.DELAYTIME))
        assertTrue(screen.isFinishing)
    }

    private fun day(plus: Int): String =
        SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.DATE, plus) }.time)

    /** SMS or WhatsApp, at most two apps, and a service's limits with the new end date. */
    @Test
    fun settingsSaveSmsOrWhatsAppAtMostTwoAppsAndServiceLimits() {
        val home = openHome(newUser(isFree = "1")).get()
        // Seeded limits: 5 messages and 21 days from today for services 1, 3, 5 and 9.
        assertTrue(listOf(1, 3, 5, 9).all { service(it).run { nomsg == 5 && noday == 21 && date == day(21) } })
        val screen = open<GeneralSettingActivity>(tapOn(home, R.id.iv_setting)!!).get()
        assertTrue(screen.checked(R.id.btnSms))
        screen.tap(R.id.btnWhatsApp)
        assertFalse(pref.getBoolean(Conts.USER_MESSAGE_SELECTION, true))
        screen.tap(R.id.btnSms)
        assertTrue(pref.getBoolean(Conts.USER_MESSAGE_SELECTION, false))

        // Two apps start selected; a third is refused until one is cleared.
        val apps = screen.findViewById<RecyclerView>(R.id.rv_setting)
        fun boxes() = rows<CheckBox>(apps, R.id.chk_setting)
        fun selected() = SugarRecord.find(Setting::class.java, "ISSELECTED = ?", "true").map { it.appname }
        assertEquals(listOf(true, true, false), boxes().map { it.isChecked }.take(3))
        boxes()[2].performClick()
        assertFalse(boxes()[2].isChecked)
        assertToast(R.string.cant_select_more_than_two_app)
        assertEquals(listOf("WhatsApp", "Skype"), selected())
        boxes()[0].performClick()
        boxes()[2].performClick()
        assertEquals(listOf("Skype", "WeChat"), selected())
        // Bound again, as when scrolled back, the rows show what was saved.
        apps.adapter!!.notifyDataSetChanged()
        assertEquals(listOf(false, true, true), boxes().map { it.isChecked }.take(3))

        // A service's limits, saved with the new end date (spinner set the framework's way: the
        // host's one-argument setSelection passes the listener no view).
        val spinner = screen.findViewById<Spinner>(R.id.sp_service)
        spinner.setSelection(2, false)
        settle()
        assertEquals("5" to "21", screen.text(R.id.et_no_msg) to screen.text(R.id.et_no_day))
        screen.enter(R.id.et_no_msg, "3")
        screen.enter(R.id.et_no_day, "7")
        screen.tap(R.id.tv_save)
        assertEquals(Triple(3, 7, day(7)), service(5).run { Triple(nomsg, noday, date) })
        assertEquals(21, service(1).noday)
    }
}
