/*
 * Tests registration. RegisterActivity validates each field locally and asks the backend whether
 * the number is free. It then hands over to VerificationActivity, and registers and logs in only
 * once the right code is entered. Field errors appear as each TextInputLayout's hint, so hints are
 * compared with string resources. fill types one Account into all six fields, with an optional
 * email so a test can reuse a taken one.
 */
package com.valnovo.account

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.goodiebag.pinview.Pinview
import com.google.android.material.textfield.TextInputLayout
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.ForgotActivity
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.activity.RegisterActivity
import com.valnovo.activity.VerificationActivity
import com.valnovo.common.Conts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    private fun fill(form: RegisterActivity, a: Account, email: String = a.email) {
        type(form, R.id.ed_first_name, a.first)
        type(form, R.id.ed_lastname, a.last)
        type(form, R.id.ed_mobile_no, a.national)
        type(form, R.id.ed_emailid, email)
        type(form, R.id.ed_password, a.password)
        type(form, R.id.ed_confirm_password, a.password)
    }

    /** The Register link's form, the code sent to the number (a wrong one refused), registration, Home. */
    @Test
    fun registerVerifiesNumberAndLogsIn() {
        begin()
        val login = open(LoginActivity::class.java).get()
        tap(login, R.id.tv_registerlink)
        val form = open(RegisterActivity::class.java, started(login, RegisterActivity::class.java)).get()
        val a = Account()
        fill(form, a)
        tap(form, R.id.btn_register)

        val toVerify = started(form, VerificationActivity::class.java)
        val verify = open(VerificationActivity::class.java, toVerify).get()
        val code = sentCode(toVerify)
        // The wrong code can never equal the sent one: 654321 when the real code is 123456,
        // otherwise 123456.
        enterCode(verify, if (code == "123456") "654321" else "123456")
        waitToast(verify.getString(R.string.incorrect_otp))
        // A refused code clears the pin view, so the next attempt starts empty.
        assertEquals("", verify.findViewById<Pinview>(R.id.pinview).value)

        enterCode(verify, code)
        started(verify, HomeActivity::class.java)
        val user = Host.backend.user(a.mobile)!!
        // All four fields reached the backend's user, which is keyed by a.mobile although the form
        // took a.national.
        assertEquals(listOf(a.first, a.last, a.email, a.password), listOf(user.firstName, user.lastName, user.email, user.password))
        assertTrue(prefs().getBoolean(Conts.ISLOGIN))
        assertTrue(prefs().getDataFromPref(Conts.LONGINRESPONSE).contains(user.token))
    }

    /** Rules (common/Validation): each field is checked as it is typed, and a tap stops at the first bad one. */
    @Test
    fun registerFormChecksEachFieldOnTypingAndOnTap() {
        begin()
        val form = open(RegisterActivity::class.java).get()
        fun hint(id: Int) = form.findViewById<TextInputLayout>(id).hint.toString()
        fun says(id: Int, text: Int) = assertEquals(form.getString(text), hint(id))

        type(form, R.id.ed_first_name, "   ")
        says(R.id.tv_input_firstname, R.string.enter_your_firstname)
        // Nine digits are refused, and so is the +91 international form below; ten plain digits
        // pass later.
        type(form, R.id.ed_mobile_no, "987654321")
        says(R.id.tv_input_mobileno, R.string.enter_valid_phonenumber)
        type(form, R.id.ed_mobile_no, "+919876543210")
        says(R.id.tv_input_mobileno, R.string.enter_valid_phonenumber)
        type(form, R.id.ed_emailid, "ann@mail")
        says(R.id.tv_input_email, R.string.enter_valid_email)
        // Five characters is too short, seventeen too long, and six brings back the plain hint. So
        // the minimum is six and the maximum lies between six and sixteen.
        type(form, R.id.ed_password, "12345")
        says(R.id.tv_input_password, R.string.password_min_length)
        type(form, R.id.ed_password, "12345678901234567")
        says(R.id.tv_input_password, R.string.password_max_length)
        type(form, R.id.ed_password, "123456")
        says(R.id.tv_input_password, R.string.password)
        // Against the password 123456, a confirm value of 123457 is a mismatch, and it stays so
        // through both taps.
        type(form, R.id.ed_confirm_password, "123457")
        says(R.id.tv_input_conpass, R.string.password_not_match)

        // The tap checks top down and stops at the blank first name, focusing it. Once the fields
        // above are fixed, the next tap stops at the confirm field instead.
        tap(form, R.id.btn_register)
        says(R.id.tv_input_firstname, R.string.enter_your_firstname)
        assertTrue(form.findViewById<EditText>(R.id.ed_first_name).hasFocus())
        type(form, R.id.ed_first_name, "Ann")
        type(form, R.id.ed_lastname, "Lee")
        type(form, R.id.ed_mobile_no, "9876543210")
        type(form, R.id.ed_emailid, "ann@mail.example")
        // A full address brings back the plain email hint.
        says(R.id.tv_input_email, R.string.email)
        tap(form, R.id.btn_register)
        says(R.id.tv_input_conpass, R.string.password_not_match)
        assertTrue(form.findViewById<EditText>(R.id.ed_confirm_password).hasFocus())

        // After real time and a drained looper, no toast and no started activity show that neither
        // tap reached the server.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).peekNextStartedActivity())
    }

    /** Rules: verifymobile's answer is read both ways, and a refused registration shows the server's field error. */
    @Test
    fun serverRefusalsAreShown() {
        begin()
        val known = Account()
        known.add()

        val form = open(RegisterActivity::class.java).get()
        // A new Account reusing the known national number makes verifymobile answer "registered",
        // so nothing is started.
        fill(form, Account(national = known.national))
        tap(form, R.id.btn_register)
        waitToast("This mobile number is already registered")
        assertNull(shadowOf(form).peekNextStartedActivity())

        // The same check read the other way: ForgotActivity needs a registered number, so an
        // unknown one is refused and the screen stays open.
        val forgot = open(ForgotActivity::class.java).get()
        type(forgot, R.id.ed_forgotmobile_number, Account().national)
        tap(forgot, R.id.btn_sent)
        waitToast("This mobile number is not registered")
        assertFalse(forgot.isFinishing)

        val fresh = Account()
        // A new number with a taken email passes verifymobile and the code. The email is refused
        // only at registration, leaving no user on the backend and nobody logged in.
        fill(form, fresh, email = known.email)
        tap(form, R.id.btn_register)
        val toVerify = started(form, VerificationActivity::class.java)
        val verify = open(VerificationActivity::class.java, toVerify).get()
        enterCode(verify, sentCode(toVerify))
        waitToast("The email has already been taken.")
        assertNull(shadowOf(verify).peekNextStartedActivity())
        assertNull(Host.backend.user(fresh.mobile))
        assertFalse(prefs().getBoolean(Conts.ISLOGIN))
    }
}
