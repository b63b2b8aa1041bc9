package com.valnovo.home

import android.Manifest.permission.*
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.*
import com.valnovo.common.Conts
import com.valnovo.model.*
import com.valnovo.model.tranzilacode.TranzilaCode
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Home after a log in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }
        .mapNotNull { it.component?.className?.substringAfterLast('.') }.toSet()

    private fun counts() = listOf(Callservice::class.java, Setting::class.java, TranzilaCode::class.java)
        .map { SugarRecord.listAll(it).size }

    @Test
    fun homeSeedsOnceShowsCardsDrawerAndServerAnswers() {
        val user = newUser()
        val ctrl = openHome(user)
        val home = ctrl.get()
        val codes = JSONArray(app.resources.openRawResource(R.raw.tranzila_codes).bufferedReader().readText()).length()
        assertEquals(listOf(7, 8, codes), counts())
        assertEquals(listOf(1, 3, 5, 6, 7, 8, 9), SugarRecord.listAll(Callservice::class.java).map { it.serviceid })
        assertEquals(listOf("true", "true") + List(6) { "false" }, SugarRecord.listAll(Setting::class.java).map { it.isselected })
        assertEquals(listOf(7, 9), listOf(home.count(R.id.recycleview), home.count(R.id.rv_menu)))
        assertEquals("Dana ${user.lastName}" to user.mobile, home.text(R.id.tv_nav_name) to home.text(R.id.tv_nav_number))

        // The stand-in's English texts.
        assertEquals(listOf("Sorry, I can't answer right now. I will call you back soon.", "Thank you for calling. Have a nice day!",
            "I am on another call right now. I will call you back shortly.", "I am in a call right now. Please send me a message."),
            listOf(1, 3, 5, 6).map { service(it).message })
        // Paid status stored as sent: the stand-in's user is unpaid, so no access, the purchase
        // prompt shows and services 6, 7, 8 are switched off.
        assertEquals("0", pref.getDataFromPref(Conts.subscription_Status))
        assertFalse(pref.getBoolean(Conts.CANUSREACCESS))
        assertEquals(List(3) { "false" }, listOf(6, 7, 8).map { service(it).serviceon })
        assertEquals(home.getString(R.string.subscription_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertTrue(home.text(R.id.tv_add).contains("Learn more"))
        assertTrue(home.shows(R.id.iv_advertise))

        // Permissions missing: asked for; granted in the system dialog: ContactFetchService starts.
        val permissions = arrayOf(READ_PHONE_STATE, SEND_SMS, READ_CONTACTS, READ_CALL_LOG)
        assertEquals(permissions.toList(), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(setOf("CallBroadcastService"), startedServices())
        shadowOf(app).grantPermissions(*permissions)
        home.onRequestPermissionsResult(200, permissions, IntArray(4) { PERMISSION_GRANTED })
        assertEquals(setOf("ContactFetchService"), startedServices())

        // A second start seeds and imports nothing again.
        ctrl.pause().stop().destroy()
        Robolectric.buildActivity(HomeActivity::class.java, Intent(home, HomeActivity::class.java)).setup()
        settle()
        assertEquals(listOf(7, 8, codes), counts())
    }

    /** The paid status as the code applies it, for one user whose record changes. */
    @Test
    fun paidStatusDecidesAccessPromptAndServices() {
        // Neither free nor "0": access stays as the log in left it (off); the trial prompt shows once,
        // services 6, 7, 8 are switched off and a locked card shows the prompt instead.
        val user = newUser(isFree = "")
        user.subscriptionStatus = "1"
        val ctrl = openHome(user)
        val home = ctrl.get()
        assertFalse(pref.getBoolean(Conts.CANUSREACCESS))
        assertEquals(home.getString(R.string.trial_period_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(List(3) { "false" }, listOf(6, 7, 8).map { service(it).serviceon })
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        service(6).apply { serviceon = "true" }.save()
        ctrl.pause().resume()
        idleUntil("second paid status") { service(6).serviceon == "false" }
        assertFalse(promptShowing())
        assertNull(tapCard(home, 4))
        assertTrue(promptShowing())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // Made free: access, and the locked card opens.
        user.isFree = "1"
        ctrl.pause().resume()
        idleUntil("access") { pref.getBoolean(Conts.CANUSREACCESS) }
        assertEquals(IgnoreActivity::class.java.name, tapCard(home, 4)!!.component!!.className)
    }

    /** An account suspended after the log in: Home shows why, opens LoginActivity, and the service texts still land. */
    @Test
    fun suspendedAccountAtHomeLogsOut() {
        val user = newUser()
        val intent = logIn(user)
        user.status = 0
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idleUntil("suspension") { ShadowToast.getTextOfLatestToast() == home.getString(R.string.sorry_acc_suspended) }
        idleUntil("service texts") { !service(1).message.isNullOrEmpty() }
        assertTrue(home.isFinishing)
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
        assertFalse(pref.getBoolean(Conts.ISLOGIN))
    }

    /** Paying between two starts of Home switches services 6, 7 and 8, switched off while unpaid, on again. */
    @Test
    fun payingSwitchesServicesBackOn() {
        val user = newUser()
        openHome(user).pause().stop().destroy()
        assertEquals(List(3) { "false" }, listOf(6, 7, 8).map { service(it).serviceon })

        user.subscriptionStatus = "2"
        Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        idleUntil("services 6, 7, 8 on") { listOf(6, 7, 8).all { service(it).serviceon == "true" } }
        assertTrue(pref.getBoolean(Conts.CANUSREACCESS))
    }
}
