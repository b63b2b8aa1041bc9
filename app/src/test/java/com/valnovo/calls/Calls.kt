package com.valnovo.calls

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.provider.CallLog
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.android.internal.telephony.ISms
import com.orm.SugarContext
import com.orm.SugarRecord
import com.valnovo.CallLogWM
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import com.valnovo.model.Callservice
import com.valnovo.receiver.CallBroadcastService
import com.valnovo.receiver.CallReceiver
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Date

/** The host's part for the call jobs: a logged-in app, the phone's call broadcasts, its call log, the SMS sent. */
object Calls {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val pref get() = SharedPref(app)
    const val PASSWORD = "secret12"
    private var lastNumber = 0L

    /** A ten-digit number no other test of this run uses. */
    fun newMobile(): String {
        lastNumber = maxOf(lastNumber + 1, System.nanoTime() % 100000)
        return "58837" + (lastNumber % 100000).toString().padStart(5, '0')
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T> waitFor(what: String, get: () -> T?): T {
        val until = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < until) {
            idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * A backend user (paid: the backend answers is_free "1", the test's way to grant access) logs
     * in through LoginActivity with the language already chosen; returns the screen it opens next.
     */
    fun logIn(): Intent {
        Host.install()
        resetPhone()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)
        val mobile = newMobile()
        Host.backend.addUser("1 $mobile", PASSWORD, "Dana", "Levi", "calls$mobile@mail.example").isFree = "1"
        pref.setDataInPref(Conts.USER_LANGUAGE, "en")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_login_mobilenumber).setText(mobile)
        login.findViewById<EditText>(R.id.ed_login_password).setText(PASSWORD)
        login.findViewById<View>(R.id.btn_login).performClick()
        return waitFor("login") { shadowOf(login).nextStartedActivity }
    }

    /** Home after a login: the services seeded, their texts and the paid status fetched. */
    fun loggedInHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, logIn()).setup().get()
        waitFor("service texts") { service(1).message!!.ifEmpty { null } }
        waitFor("paid status") { if (pref.getBoolean(Conts.CANUSREACCESS)) true else null }
        return home
    }

    /** Drops what Home started so far (permission and settings screens). */
    fun drainStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    fun service(id: Int): Callservice = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", id.toString())[0]

    /** Runs the CallBroadcastService that Home started, as the system would. */
    fun callService(): ServiceController<CallBroadcastService> {
        var started: Intent? = null
        while (true) {
            val next = shadowOf(app).nextStartedService ?: break
            if (next.component?.className == CallBroadcastService::class.java.name) started = next
        }
        assertNotNull("Home starts CallBroadcastService", started)
        return Robolectric.buildService(CallBroadcastService::class.java, started).create().startCommand(0, 1)
    }

    /** One phone-state broadcast as the system sends it. */
    fun state(state: String, number: String?) {
        val intent = Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number)
        app.sendBroadcast(intent)
        idle()
    }

    /** A state change as Android 9 on sends it: twice, the number only in the copy for READ_CALL_LOG holders. */
    fun change(state: String, number: String) {
        state(state, null)
        state(state, number)
    }

    fun ring(number: String) = change(TelephonyManager.EXTRA_STATE_RINGING, number)
    fun offhook(number: String) = change(TelephonyManager.EXTRA_STATE_OFFHOOK, number)
    fun hangUp(number: String) = change(TelephonyManager.EXTRA_STATE_IDLE, number)

    fun dial(number: String) {
        app.sendBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number))
        idle()
        offhook(number)
    }

    /** The SMS the app handed to SmsManager last: number and text, or null. */
    fun lastSms(): Pair<String, String>? = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams
        ?.let { it.destinationAddress to it.parts.joinToString("") }

    fun sms(text: String) = "$text\n\n\nPowered by : Controlled Reply"

    /** The phone's call state lives on between tests in the receiver's companion: end any call first. */
    private fun resetPhone() {
        CallReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        // The phone's SMS service, which SmsManager asks for the SIM to send from.
        val sms = Proxy.newProxyInstance(ISms::class.java.classLoader, arrayOf(ISms::class.java)) { _, method, _ ->
            when (method.returnType) {
                IBinder::class.java -> Binder()
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        } as ISms
        ShadowServiceManager.addBinderService("isms", ISms::class.java, sms)
        clearSms()
    }

    fun clearSms() = shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams()

    /** WorkManager as BUILD.md says it runs here, fresh for this test's application. */
    fun initWorkManager() {
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
    }

    /** Waits until count CallLogWM requests have run. */
    fun callLogWorkDone(count: Int) = waitFor("CallLogWM") {
        WorkManager.getInstance(app).getWorkInfosByTag(CallLogWM::class.java.name).get()
            .takeIf { it.size == count && it.all { w -> w.state.isFinished } }
    }

    fun end() = SugarContext.terminate()
}

/** The phone's call log (number, date, type, duration), newest first, for CallLogWM's query. */
class CallLogProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val after = args?.firstOrNull()?.toLong() ?: Long.MIN_VALUE
        val cursor = MatrixCursor(arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION))
        calls.filter { it[1] as Long > after }.sortedByDescending { it[1] as Long }.forEach { cursor.addRow(it) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val calls = mutableListOf<Array<Any>>()

        fun install() {
            calls.clear()
            Robolectric.setupContentProvider(CallLogProvider::class.java, CallLog.AUTHORITY)
        }

        /** A call made just now, logged after the ones before it. */
        fun outgoing(number: String, duration: Long) {
            val date = maxOf(Date().time, (calls.lastOrNull()?.get(1) as Long? ?: 0L) + 1)
            calls.add(arrayOf(number, date, CallLog.Calls.OUTGOING_TYPE, duration))
        }
    }
}
