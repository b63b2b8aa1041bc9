/*
 * Checks the app's messaging service and the autostart permission page. Push messages go either
 * through a broadcast that the SDK's receiver turns into a bound-service call, or straight to
 * onMessageReceived; each must post a notification under id 11. The permission page depends on the
 * device maker set through ShadowBuild. Its OK button opens that maker's settings, and both it and
 * the cancel warning end on Home with the task cleared. Results are read from the notification
 * manager shadow, the latest alert dialog and the started-activity queue.
 */
package com.valnovo.calls

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.google.firebase.messaging.RemoteMessage
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.PermissionActivity
import com.valnovo.calls.Calls.app
import com.valnovo.calls.Calls.pref
import com.valnovo.common.Conts
import com.valnovo.firebase.MyFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild

/** Push messages and the autostart permission page. */
@RunWith(RobolectricTestRunner::class)
class PushAndAutostartTest {

    /**
     * Closes the Sugar database so the next test opens it again.
     */
    @After
    fun end() = Calls.end()

    /**
     * Each message posts under id 11, so a later one replaces the earlier one and this always
     * reads the newest.
     */
    private fun shown(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(11)

    @Test
    fun aNewTokenIsStoredAndPushMessagesBecomeNotifications() {
        Host.install()
        // The token comes from the messaging SDK itself, which calls the service.
        val fcm = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The token goes into the app's shared preferences under FCMROKEN, where the assertion
        // reads it back.
        fcm.onNewToken("fcm-token-0042")
        assertEquals("fcm-token-0042", app.getSharedPreferences(Conts.SHAREDPREF, Context.MODE_PRIVATE).getString(Conts.FCMROKEN, null))

        // A data message arrives as Play services delivers it: a broadcast to the SDK's receiver,
        // which binds to the app's messaging service (the system connects the binding).
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MyFirebaseMessagingService::class.java),
            fcm.onBind(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)))
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("from", "1234567890").putExtra("google.message_id", "m-1")
            .putExtra("title", "New features").putExtra("body", "Replies now go by WhatsApp too"))
        // Delivery runs through the receiver, the binding and the main looper, so the notification
        // is polled for rather than read at once.
        Calls.waitFor("notification") { shown() }
        assertEquals("New features", shown()!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Replies now go by WhatsApp too", shown()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("com.teco.autoreplay", shown()!!.channelId)

        // A gcm.n.e of "1" marks a notification message. This one has no title, so the app uses
        // its own default title.
        fcm.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Your trial ends in 3 days")
        }))
        assertEquals("Controlled reply", shown()!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your trial ends in 3 days", shown()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A notification with a title and no body text still shows.
        fcm.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Offer")
        }))
        // With only a title, the text extra is null, but the notification is still posted.
        assertNull(shown()!!.extras.getCharSequence(Notification.EXTRA_TEXT))
    }

    @Test
    fun onAXiaomiOkOpensTheAutostartSettingsThenTheDialogLeadsHome() {
        // The maker is set before login, so login leads to the permission page and not straight to
        // Home.
        ShadowBuild.setManufacturer("Xiaomi")
        val toPermission = Calls.logIn()
        assertEquals(PermissionActivity::class.java.name, toPermission.component!!.className)
        val controller = Robolectric.buildActivity(PermissionActivity::class.java, toPermission).setup()
        val page = controller.get()

        page.findViewById<CheckBox>(R.id.checkbox_autostart).performClick()
        assertTrue(pref.getBoolean(Conts.AUTOSTART_PAGE))
        // On this maker, OK opens its autostart management screen.
        page.findViewById<Button>(R.id.btn_ok).performClick()
        assertEquals(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            shadowOf(page).nextStartedActivity.component)

        // Back from the maker's settings.
        controller.pause().resume()
        Calls.idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val ask = dialog.findViewById<CheckBox>(R.id.ch_autostart)
        // The dialog's checkbox starts out as the saved AUTOSTART_PAGE value, and unticking it
        // clears that value.
        assertTrue(ask.isChecked)
        ask.performClick()
        assertFalse(pref.getBoolean(Conts.AUTOSTART_PAGE))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Calls.idle()

        val home = shadowOf(page).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Only the clear-task bit is checked here; the other flags are left free.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(page.isFinishing)
    }

    @Test
    fun cancelWarnsThenGoesHomeAndEachMakerHasItsOwnPage() {
        Host.install()
        val page = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // Cancel only warns; Home opens once the warning is confirmed.
        page.findViewById<Button>(R.id.btn_cancel).performClick()
        val warning = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.functionality_not_working), shadowOf(warning).message.toString())
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Calls.idle()
        val home = shadowOf(page).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Here the flags must be exactly new task plus clear task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(page.isFinishing)

        // A maker mapped to null has no settings page, so OK starts nothing and the next started
        // activity is null.
        mapOf("HUAWEI" to "com.huawei.systemmanager", "OPPO" to "com.coloros.safecenter",
            "vivo" to "com.vivo.permissionmanager", "samsung" to null).forEach { (maker, settingsApp) ->
            ShadowBuild.setManufacturer(maker)
            // Each maker gets a fresh page, so its started-activity queue holds only what its own
            // OK starts.
            val other = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
            other.findViewById<Button>(R.id.btn_ok).performClick()
            // The maker name is the failure message, so a failure shows which maker's mapping
            // broke.
            assertEquals(maker, settingsApp, shadowOf(other).nextStartedActivity?.component?.packageName)
        }
    }
}
