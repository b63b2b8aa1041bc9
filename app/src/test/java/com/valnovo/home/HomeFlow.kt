package com.valnovo.home

import android.app.Activity
import android.app.PendingIntent
import android.content.*
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.*
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.telephony.SmsManager
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import backend.User
import com.android.internal.telephony.ISms
import com.orm.SugarRecord
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.*
import com.valnovo.common.*
import com.valnovo.model.Callservice
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.*
import java.lang.reflect.Proxy
import java.time.Duration

/** What the home jobs share: a logged-in user, Home, taps, waits, the phone's contacts and SMS. */

const val PASSWORD = "secret12"
private var seq = 0

val pref get() = SharedPref(RuntimeEnvironment.getApplication())

fun service(id: Int): Callservice = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", "$id")[0]

/** Runs the main looper, its clock moving, until [cond] holds (at most 10 s). */
fun idleUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(20)
    }
}

fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** A new account on the backend stand-in; isFree is its paid-status field ("1" grants access). */
fun newUser(isFree: String = "0"): User {
    val n = (System.currentTimeMillis() / 10 + seq++) % 100_000_000
    val mobile = "47" + String.format("%08d", n)
    return Host.backend.addUser("1 $mobile", PASSWORD, "Dana", "Home$n", "home$n@example.com").also { it.isFree = isFree }
}

/** Logs [user] in through LoginActivity (English kept); the intent it starts Home with. */
fun logIn(user: User): Intent {
    Host.install()
    val app = RuntimeEnvironment.getApplication()
    // The SMS service SmsManager asks for: a phone has it, the host not.
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
    val sms = Proxy.newProxyInstance(ISms::class.java.classLoader, arrayOf(ISms::class.java)) { _, m, _ ->
        mapOf(IBinder::class.java to Binder(), Int::class.javaPrimitiveType to 1, Boolean::class.javaPrimitiveType to false)[m.returnType]
    } as ISms
    ShadowServiceManager.addBinderService("isms", ISms::class.java, sms)
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<View?>(R.id.btncancel) }.forEach { it.performClick() }
    login.enter(R.id.ed_login_mobilenumber, user.mobile.substringAfter(' '))
    login.enter(R.id.ed_login_password, PASSWORD)
    login.tap(R.id.btn_login)
    idleUntil("login answer") { pref.getDataFromPref(Conts.LONGINRESPONSE).contains(user.token) }
    return generateSequence { shadowOf(login).nextStartedActivity }
        .last { it.component?.className == HomeActivity::class.java.name }
}

fun promptShowing(): Boolean = ShadowDialog.getShownDialogs().any {
    it.isShowing && it is android.app.AlertDialog && shadowOf(it).message.toString().contains("Please subscribe")
}

/** Home after the log in, once the service texts, the paid status and the advertisement arrived. */
fun openHome(user: User): ActivityController<HomeActivity> {
    val intent = logIn(user)
    val ctrl = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    idleUntil("home answers") {
        pref.getDataFromPref(Conts.subscription_Status).isNotEmpty() &&
                !service(1).message.isNullOrEmpty() && ctrl.get().findViewById<TextView>(R.id.tv_add).text.isNotEmpty()
    }
    return ctrl
}

fun tapRow(rv: RecyclerView, pos: Int, id: Int) {
    rv.scrollToPosition(pos)
    settle()
    rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
    settle()
}

/** Taps the view [id] of [screen] and returns the screen it starts. */
fun tapOn(screen: Activity, id: Int, tap: () -> Unit = { screen.tap(id) }): Intent? {
    while (shadowOf(screen).nextStartedActivity != null) continue
    tap()
    return shadowOf(screen).nextStartedActivity
}

fun tapCard(home: HomeActivity, pos: Int) = tapOn(home, 0) { tapRow(home.findViewById(R.id.recycleview), pos, R.id.line_service) }

@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): ActivityController<T> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.enter(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

fun Activity.checked(id: Int) = findViewById<CompoundButton>(id).isChecked

fun Activity.count(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount

/** Taps [button] of [screen], then "add number" in the dialog, and types [number]. */
fun typeNumber(screen: Activity, button: Int, number: String) {
    screen.tap(button)
    tapDialog(R.id.line_add_contact)
    dialogView<EditText>(R.id.et_mobile_number).setText(number)
    tapDialog(R.id.btn_add_contact)
}

/** Taps [button] of [screen], "select contact", and opens the contact list (mode [mode]). */
fun pickList(screen: Activity, button: Int, mode: Int): Pair<ContactListActivity, Intent> {
    screen.tap(button)
    tapDialog(R.id.line_select_contact)
    val started = shadowOf(screen).nextStartedActivityForResult.intent
    assertEquals(mode, started.getIntExtra(Conts.FLAGCONTACT, -1))
    return open<ContactListActivity>(started).get() to started
}

fun <T : View> dialogView(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

fun tapDialog(id: Int) = dialogView<View>(id).performClick()

/** Hands the result [from] set back to [to], which started it with [started], and resumes [to]. */
fun returnResult(from: Activity, to: ActivityController<out Activity>, started: Intent) {
    idleUntil("result of ${from.javaClass.simpleName}") { from.isFinishing }
    to.pause()
    shadowOf(to.get()).receiveResult(started, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    to.resume()
    settle()
}

/** Refreshes ContactListActivity from the phone and waits for the rows. */
fun refreshContacts(list: ContactListActivity, rows: Int) {
    list.tap(R.id.iv_refresh)
    idleUntil("contacts imported") { !list.dialog.isShowing && list.count(R.id.rv_contact) == rows }
    settle()
}

/** The view [id] of each row of [rv], scrolled to in turn. */
fun <T : View> rows(rv: RecyclerView, id: Int): List<T> = (0 until rv.adapter!!.itemCount).map { i ->
    rv.scrollToPosition(i)
    settle()
    rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)
}

fun shown(list: Activity, id: Int) = rows<TextView>(list.findViewById(R.id.rv_contact), id).map { it.text.toString() }

fun tapContact(list: Activity, name: String) =
    tapRow(list.findViewById(R.id.rv_contact), shown(list, R.id.tv_contact_name).indexOf(name), R.id.line_contact)

/** The phone's own contacts provider, serving the Phone rows given to [phoneContacts]. */
class PhoneContacts : ContentProvider() {
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI)).apply { held.forEach { addRow(it) } }
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        var held: List<Array<Any?>> = emptyList()
    }
}

/** The phone holds these (name, number) contacts, none with a photo. */
fun phoneContacts(vararg contacts: Pair<String, String>) {
    PhoneContacts.held = contacts.map { arrayOf(it.first, it.second, null) }
    Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
}

/** The host's SmsManager shadow keeping each (number, text); [use] makes the app's SmsManager under it. */
@Implements(SmsManager::class)
class PhoneSms : ShadowSmsManager() {
    @Implementation
    override fun sendMultipartTextMessage(
        to: String, sc: String?, parts: ArrayList<String>, sent: ArrayList<PendingIntent>?, got: ArrayList<PendingIntent>?
    ) {
        Companion.sent += to to parts.joinToString("")
        super.sendMultipartTextMessage(to, sc, parts, sent, got)
    }

    companion object {
        val sent = mutableListOf<Pair<String, String>>()

        fun use() {
            val old = SmsManager.getDefault()
            setStaticField(SmsManager::class.java, "DEFAULT_INSTANCE", callConstructor(SmsManager::class.java,
                ClassParameter.from(Context::class.java, getField(old, "mContext")),
                ClassParameter.from(Int::class.javaPrimitiveType, getField<Int>(old, "mSubId"))))
            sent.clear()
        }
    }
}

fun assertToast(text: String) = assertEquals(text, ShadowToast.getTextOfLatestToast())

fun assertToast(id: Int) = assertToast(RuntimeEnvironment.getApplication().getString(id))

/** Brings Home back and waits for its service-text answer (which stores SHAREMESSAGE). */
fun resumeHome(ctrl: ActivityController<HomeActivity>) {
    pref.setDataInPref(Conts.SHAREMESSAGE, "")
    ctrl.pause().resume()
    idleUntil("service texts") { pref.getDataFromPref(Conts.SHAREMESSAGE).isNotEmpty() }
}
