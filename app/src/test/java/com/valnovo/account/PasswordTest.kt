/*
 * Walks the forgot-password path from LoginActivity through ForgotActivity, VerificationActivity
 * and ResetPasswordActivity, building each screen from the intent the previous one started. It
 * then checks, on the backend and at a fresh login, that the new password replaced the old.
 */
package com.valnovo.account

import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.ForgotActivity
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.activity.ResetPasswordActivity
import com.valnovo.activity.VerificationActivity
import com.valnovo.common.Conts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    /** Forgot → code → new password → LoginActivity, where only the new password logs in. */
    @Test
    fun forgotPasswordResetsThroughVerification() {
        begin()
        val a = Account()
        a.add()
        val login = open(LoginActivity::class.java).get()
        tap(login, R.id.tv_forgot_password)
        val forgot = open(ForgotActivity::class.java, started(login, ForgotActivity::class.java)).get()
        type(forgot, R.id.ed_forgotmobile_number, a.national)
        tap(forgot, R.id.btn_sent)

        val toVerify = started(forgot, VerificationActivity::class.java)
        assertEquals(1, toVerify.getIntExtra(Conts.TOKEN, -1))
        assertTrue(forgot.isFinishing)
        val verify = open(VerificationActivity::class.java, toVerify).get()
        enterCode(verify, sentCode(toVerify))

        val reset = open(ResetPasswordActivity::class.java, started(verify, ResetPasswordActivity::class.java)).get()
        type(reset, R.id.ed_resetpassword, "fresh789")
        type(reset, R.id.ed_resetconpassword, "fresh789")
        tap(reset, R.id.btn_resetpassword)

        val again = open(LoginActivity::class.java, started(reset, LoginActivity::class.java)).get()
        // The backend keeps the new password, and the login screen reached after the reset refuses
        // the old one but accepts the new.
        assertEquals("fresh789", Host.backend.user(a.mobile)!!.password)
        logIn(again, a.national, a.password)
        waitToast("Incorrect password")
        logIn(again, a.national, "fresh789")
        started(again, HomeActivity::class.java)
    }
}
