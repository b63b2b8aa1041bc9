/*
 * Checks the floating during-call icons end to end. A logged-in Home starts the call service, and
 * phone-state broadcasts answer and end calls. The icon services the app asks for are then built
 * by hand from the intents it sent. Started services and activities are read from the application
 * shadow's queues, which the helpers drain, so each check sees only what came after the last one.
 * Views added to the window manager count as the icons on screen. Tapping them, or the dialog's
 * app images, must open a chat or share that carries service 6's text.
 */
package com.valnovo.calls

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.DialodDuringCallActivity
import com.valnovo.calls.Calls.app
import com.valnovo.calls.Calls.callService
import com.valnovo.calls.Calls.drainStarted
import com.valnovo.calls.Calls.hangUp
import com.valnovo.calls.Calls.idle
import com.valnovo.calls.Calls.loggedInHome
import com.valnovo.calls.Calls.offhook
import com.valnovo.calls.Calls.pref
import com.valnovo.calls.Calls.ring
import com.valnovo.calls.Calls.service
import com.valnovo.common.Conts
import com.valnovo.model.Contact
import com.valnovo.model.Setting
import com.valnovo.services.ServiceReminderFloatingIcon
import com.valnovo.services.ServiceReminderFloatingIcon2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** During a call the selected apps' icons float over the call screen; a tap opens the app with the during-call text. */
@RunWith(RobolectricTestRunner::class)
class DuringCallIconsTest {

    /**
     * Closes the Sugar database after each test, so the next test's login opens it afresh.
     */
    @After
    fun end() = Calls.end()

    /**
     * The during-call text comes from service 6, the same record whose serviceon flag decides
     * whether icons appear at all.
     */
    private val duringText get() = service(6).message!!

    /** The floating icons on screen. */
    private fun icons(): List<ImageView> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .mapNotNull { it.findViewById<ImageView>(R.id.image) }

    /**
     * This reads and so empties the whole started-service queue. A later call therefore sees only
     * the services started after it.
     */
    private fun iconServicesStarted(): List<Intent> {
        // Moves the main looper's clock on by a second, so work posted with a delay up to that
        // long runs before the queue is read.
        idle(1000)
        return generateSequence { shadowOf(app).nextStartedService }.filter {
            // The prefix match catches both icon classes, because the name
            // ServiceReminderFloatingIcon2 begins with ServiceReminderFloatingIcon. All other
            // services, such as the call service, are dropped.
            it.component!!.className.startsWith(ServiceReminderFloatingIcon::class.java.name)
        }.toList()
    }

    /**
     * Sends a full press and release through dispatchTouchEvent rather than performClick, so a
     * touch listener on the icon sees the gesture.
     */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Lets work posted within 400 ms of the release run, so the activity it starts is queued
        // before the caller reads it.
        idle(400)
    }

    /**
     * Installs the package together with a launcher activity, so the share intent can resolve to
     * that exact component.
     */
    private fun installSkype() {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.skype.raider" })
        val main = ComponentName("com.skype.raider", "com.skype.raider.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun answeredCallShowsTheTwoAppIconsUntilItEnds() {
        loggedInHome()
        callService()
        installSkype()
        // Ringing and then going off-hook with the same number is an answered incoming call, which
        // is what brings up the icons.
        ring("0541113300")
        offhook("0541113300")

        val started = iconServicesStarted()
        // The order is checked as well: the first icon service is started before the second.
        assertEquals(listOf(ServiceReminderFloatingIcon::class.java.name, ServiceReminderFloatingIcon2::class.java.name),
            started.map { it.component!!.className })
        started.forEach { assertEquals("0541113300", it.getStringExtra(Conts.MOBILE_NO)) }
        val first = Robolectric.buildService(ServiceReminderFloatingIcon::class.java, started[0]).create().startCommand(0, 1)
        val second = Robolectric.buildService(ServiceReminderFloatingIcon2::class.java, started[1]).create().startCommand(0, 1)
        // The destructuring takes the first two icon windows in the order they were added, first
        // service before second.
        val (whatsapp, skype) = icons()
        assertEquals(R.drawable.whatsapp, shadowOf(whatsapp.drawable).createdFromResId)
        assertEquals(R.drawable.skype, shadowOf(skype.drawable).createdFromResId)
        // Clears the activities Home started earlier, so the next started activity is the one a
        // tap opens.
        drainStarted()

        tap(whatsapp.rootView)
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("http://api.whatsapp.com/send?phone=0541113300 &text=$duringText", chat.data.toString())
        tap(skype.rootView)
        val share = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName("com.skype.raider", "com.skype.raider.Main"), share.component)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(duringText, share.getStringExtra(Intent.EXTRA_TEXT))

        // Hanging up must stop both icon services. Comparing sets lets them stop in either order.
        hangUp("0541113300")
        assertEquals(setOf(ServiceReminderFloatingIcon::class.java.name, ServiceReminderFloatingIcon2::class.java.name),
            setOf(shadowOf(app).nextStoppedService.component!!.className, shadowOf(app).nextStoppedService.component!!.className))
        // The services are destroyed by hand, as the system would do after a stop. Only then must
        // their windows be gone.
        first.destroy()
        second.destroy()
        assertTrue(icons().isEmpty())
    }

    @Test
    fun iconsNeedAccessServiceSixAndAreOnePerSelectedApp() {
        loggedInHome()
        callService()
        // Each call hangs up after collecting its icon services, so the next call starts from an
        // idle phone.
        fun call(number: String): List<String> {
            ring(number)
            offhook(number)
            return iconServicesStarted().map { it.component!!.className }.also { hangUp(number) }
        }

        // Without paid access no icon appears. Access is switched back on before the next case.
        pref.setBoolean(Conts.CANUSREACCESS, false)
        assertEquals(emptyList<String>(), call("0541113310"))
        pref.setBoolean(Conts.CANUSREACCESS, true)

        service(6).apply { serviceon = "false" }.save()
        assertEquals(emptyList<String>(), call("0541113311"))
        service(6).apply { serviceon = "true" }.save()

        // The stored contact has a +1 prefix that the incoming number lacks, yet the ignored
        // contact still hides the icons.
        Contact().apply { contactno = "+10541113313"; isignored = "true" }.save()
        assertEquals(emptyList<String>(), call("0541113313"))

        // With the second app deselected, only the first icon service starts.
        SugarRecord.find(Setting::class.java, "appname = ?", app.getString(R.string.skype))[0].apply { isselected = "false" }.save()
        assertEquals(listOf(ServiceReminderFloatingIcon::class.java.name), call("0541113312"))

        // Restarted by the system (no intent) with one app selected: the second icon stops itself.
        val second = Robolectric.buildService(ServiceReminderFloatingIcon2::class.java).create().get()
        // A null intent stands in for a restart by the system. With one app selected, the second
        // icon stops itself and adds no window.
        second.onStartCommand(null, 0, 1)
        assertTrue(shadowOf(second).isStoppedBySelf)
        assertTrue(icons().isEmpty())
    }

    @Test
    fun theDuringCallDialogShowsTheTwoAppsAndOpensTheTappedOne() {
        loggedInHome()
        // Clears Home's started activities, so the only activity read later is the chat.
        drainStarted()
        val dialog = Robolectric.buildActivity(DialodDuringCallActivity::class.java,
            Intent(app, DialodDuringCallActivity::class.java).putExtra(Conts.PHONE_NUMBER, "0541113320")).setup().get()

        assertEquals("WhatsApp", dialog.findViewById<TextView>(R.id.tv_app1).text.toString())
        assertEquals("Skype", dialog.findViewById<TextView>(R.id.tv_app2).text.toString())
        assertEquals(R.drawable.skype, shadowOf(dialog.findViewById<ImageView>(R.id.iv_app2).drawable).createdFromResId)
        // The chat link takes its number from the PHONE_NUMBER extra the dialog was opened with.
        dialog.findViewById<ImageView>(R.id.iv_app1).performClick()

        val chat = shadowOf(app).nextStartedActivity
        assertEquals("http://api.whatsapp.com/send?phone=0541113320 &text=$duringText", chat.data.toString())
        assertTrue(dialog.isFinishing)
        // The dialog finishes and starts nothing beyond the chat.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
