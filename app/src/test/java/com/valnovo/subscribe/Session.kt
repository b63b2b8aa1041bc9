package com.valnovo.subscribe

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.User
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import kotlin.random.Random

/** Host steps shared by this package's tests. */
internal object Session {

    const val PASSWORD = "secret12"

    /** Call first. */
    fun begin() {
        Host.install()
    }

    /** Idles the main looper until cond holds, for at most 10 s. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Adds a fresh account to the backend stand-in and logs it in through LoginActivity as a user
     * does; returns the account and the intent LoginActivity started (Home).
     */
    fun logIn(): Pair<User, Intent> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val code = login.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        var number: String
        var user: User? = null
        do {
            number = "7" + Random.nextInt(100_000_000, 999_999_999)
            if (Host.backend.user("$code $number") == null) {
                user = Host.backend.addUser("$code $number", PASSWORD, "Dana", "Levi", "dana$number@test.example")
            }
        } while (user == null)
        login.findViewById<EditText>(R.id.ed_login_mobilenumber).setText(number)
        login.findViewById<EditText>(R.id.ed_login_password).setText(PASSWORD)
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor("login") { shadowOf(login).peekNextStartedActivity() != null }
        return user!! to shadowOf(login).nextStartedActivity
    }

    /** What a browser does with an address the app hands its WebView: fetch the page. */
    fun fetch(url: String): String = URL(url.replace(" ", "%20")).readText()
}
