package com.valnovo.account

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.User
import com.goodiebag.pinview.Pinview
import com.google.firebase.auth.PhoneAuthProvider
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** A person with a phone number; [add] makes the backend stand-in know them. */
class Account(val national: String = "5" + Random.nextInt(100_000_000, 999_999_999), val password: String = "secret12") {
    val code: String = CountryCodePicker(app(), null).selectedCountryCode
    val mobile get() = "$code $national"
    val first = "Ann"
    val last = "Lee"
    val email = "a$national@mail.example"
    fun add(): User = Host.backend.addUser(mobile, password, first, last, email)
}

fun app() = RuntimeEnvironment.getApplication()

fun prefs() = SharedPref(app())

/** The phone as a returning user has it: an id, and English chosen on an earlier start. */
fun begin() {
    Host.install()
    prefs().setDataInPref(Conts.USER_LANGUAGE, "en")
}

fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app(), cls)): ActivityController<T> {
    return Robolectric.buildActivity(cls, intent).setup()
}

/** The shown dialog that holds the view [id]. */
fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

/** Idles the main looper until [cond] holds, for at most 10 s. */
fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("no $what; last toast: ${ShadowToast.getTextOfLatestToast()}")
        Thread.sleep(20)
    }
}

fun waitToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

/** The next activity [from] started of class [cls], skipping others (e.g. system settings pages). */
fun started(from: Activity, cls: Class<*>): Intent {
    var found: Intent? = null
    waitUntil("${cls.simpleName} started") {
        while (found == null) {
            val next = shadowOf(from).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found!!
}

fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

fun logIn(login: LoginActivity, national: String, password: String) {
    type(login, R.id.ed_login_mobilenumber, national)
    type(login, R.id.ed_login_password, password)
    tap(login, R.id.btn_login)
}

/** Logs [a] in through LoginActivity and opens Home once its first server answers are in. */
fun loggedInHome(a: Account): ActivityController<HomeActivity> {
    val login = open(LoginActivity::class.java).get()
    logIn(login, a.national, a.password)
    return openHome(started(login, HomeActivity::class.java))
}

/** Opens Home as the user allows it, once its first server answers are in. */
fun openHome(intent: Intent): ActivityController<HomeActivity> {
    shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)
    ShadowSettings.setCanDrawOverlays(true)
    val home = open(HomeActivity::class.java, intent)
    waitUntil("Home's service texts and paid status") {
        prefs().getDataFromPref(Conts.SHAREMESSAGE).isNotEmpty() &&
            prefs().getDataFromPref(Conts.subscription_Status).isNotEmpty()
    }
    return home
}

/** Opens the drawer and taps its item at [position]; the app acts 320 ms later. */
fun drawerItem(home: HomeActivity, position: Int) {
    tap(home, R.id.iv_drawer)
    val menu = home.findViewById<RecyclerView>(R.id.rv_menu)
    shadowOf(Looper.getMainLooper()).idle()
    if (menu.findViewHolderForAdapterPosition(position) == null) {
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 800, 4000)
    }
    menu.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.line_nav_menu).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}

/** The code the phone-auth stand-in "sent" for the number VerificationActivity was given. */
fun sentCode(verification: Intent): String = PhoneAuthProvider.lastSentCode(
    verification.getStringExtra(Conts.COUNTRYCODEWITHPLUS) + verification.getStringExtra(Conts.MOBILE))!!

fun enterCode(screen: Activity, code: String) {
    shadowOf(Looper.getMainLooper()).idle()
    (screen.findViewById<Pinview>(R.id.pinview).getChildAt(0) as EditText).setText(code)
    tap(screen, R.id.btn_submit)
    shadowOf(Looper.getMainLooper()).idle()
}
