/*
 * Drives LoginActivity against the in-process Host backend. Each test seeds an account, types into
 * the real form, and checks the result through toasts, started intents, stored preferences and the
 * next screen's views. The form takes a.national, while the backend and the drawer use a.mobile,
 * so the tests also cover the step between the two forms of the number. The language test starts
 * from Host.install alone, where the other two tests call begin.
 */
package com.valnovo.account

import android.os.Looper
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.common.Conts
import com.valnovo.model.login.LoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /** A wrong password stays with the server's message; the right one stores the answer and Home names the user. */
    @Test
    fun logInWithOwnFormShowsUserInDrawer() {
        begin()
        val a = Account()
        a.add()
        val login = open(LoginActivity::class.java).get()

        logIn(login, a.national, "wrongpass")
        waitToast("Incorrect password")
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(login.isFinishing)

        logIn(login, a.national, a.password)
        val home = openHome(started(login, HomeActivity::class.java)).get()
        assertTrue(login.isFinishing)
        assertEquals("${a.first} ${a.last}", home.findViewById<android.widget.TextView>(R.id.tv_nav_name).text.toString())
        assertEquals(a.mobile, home.findViewById<android.widget.TextView>(R.id.tv_nav_number).text.toString())
        // LONGINRESPONSE holds the login answer as JSON; reading it back and matching the token
        // the backend issued shows the stored answer came from this login.
        val stored = Gson().fromJson(prefs().getDataFromPref(Conts.LONGINRESPONSE), LoginResponse::class.java)
        assertEquals(Host.backend.user(a.mobile)!!.token, stored.loginModel.token)
        assertTrue(prefs().getBoolean(Conts.ISLOGIN))
    }

    /** Rules: the form's own checks send nothing; each refusal of the server is shown and nobody is logged in. */
    @Test
    fun loginRefusalsShowTheReason() {
        begin()
        val a = Account()
        val user = a.add()
        val login = open(LoginActivity::class.java).get()
        fun hint(id: Int) = login.findViewById<TextInputLayout>(id).hint.toString()

        // The form shows its error as the TextInputLayout's hint, so the hint is compared; a
        // six-digit number is refused without the server.
        logIn(login, "555123", a.password)
        assertEquals(login.getString(R.string.enter_valid_phonenumber), hint(R.id.tv_input_loginmobleno))
        logIn(login, a.national, "12345")
        assertEquals(login.getString(R.string.password_min_length), hint(R.id.tv_input_loginPassword))
        // Real time passes before the main looper is drained, so a request, had one been sent,
        // could have posted its toast; no toast means neither attempt left the form.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())

        // A fresh Account that was never added gives a number the backend does not know.
        logIn(login, Account().national, a.password)
        waitToast("This mobile number is not registered")

        // The user object returned by add is changed in place, and the backend's next answer
        // follows it: status 0 is refused as suspended.
        user.status = 0
        logIn(login, a.national, a.password)
        waitToast(login.getString(R.string.sorry_acc_suspended))
        assertFalse(prefs().getBoolean(Conts.ISLOGIN))
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    /** The first start asks for the language; OK saves it, applies it and restarts the screen in it, once. */
    @Test
    fun firstStartAsksLanguageAndRestartsInIt() {
        Host.install()
        val login = open(LoginActivity::class.java).get()
        val dialog = dialogWith(R.id.rd_hebrew)

        dialog.findViewById<View>(R.id.rd_hebrew).performClick()
        dialog.findViewById<View>(R.id.btnok).performClick()

        // OK saves the code of the chosen language, iw for the Hebrew button.
        assertEquals("iw", prefs().getDataFromPref(Conts.USER_LANGUAGE))
        assertTrue(login.isFinishing)
        val again = open(LoginActivity::class.java, started(login, LoginActivity::class.java)).get()
        // started took the one restart and nothing more is queued, so the screen restarted exactly
        // once.
        assertNull(shadowOf(login).nextStartedActivity)
        // Comparing with Locale("iw").language instead of a literal follows however the JDK
        // normalizes that code.
        assertEquals(Locale("iw").language, again.resources.configuration.locales[0].language)
        assertEquals(Locale("iw").language, Locale.getDefault().language)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.rd_hebrew) != null })
    }
}
