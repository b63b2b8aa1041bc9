package com.valnovo.account

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.activity.RegisterActivity
import com.valnovo.common.Conts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {

    /**
     * Taps Google and answers as Google's sign-in page does: its result carries the account
     * under "googleSignInAccount". The account has no public builder; zaa is the library's own
     * reader of an account's JSON.
     */
    private fun signInWithGoogle(login: LoginActivity, first: String, last: String, email: String) {
        tap(login, R.id.ll_google_signin)
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.action)
        val account = GoogleSignInAccount.zaa(JSONObject().put("id", "g-$email").put("email", email)
            .put("givenName", first).put("familyName", last).put("displayName", "$first $last")
            .put("expirationTime", "9999999999").put("obfuscatedIdentifier", "g-$email").put("grantedScopes", JSONArray().put("email")).toString())
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account))
    }

    /** A Google account whose email the server does not know opens RegisterActivity filled in. */
    @Test
    fun googleNewEmailOpensRegisterPrefilled() {
        begin()
        val login = open(LoginActivity::class.java).get()
        signInWithGoogle(login, "Dana", "Roth", "dana${System.nanoTime()}@mail.example")

        val toRegister = started(login, RegisterActivity::class.java)
        val form = open(RegisterActivity::class.java, toRegister).get()
        assertEquals("Dana", form.findViewById<EditText>(R.id.ed_first_name).text.toString())
        assertEquals("Roth", form.findViewById<EditText>(R.id.ed_lastname).text.toString())
        assertEquals(toRegister.getStringExtra("email"), form.findViewById<EditText>(R.id.ed_emailid).text.toString())
        assertFalse(prefs().getBoolean(Conts.ISLOGIN))
    }

    /** A Google account with a known email logs in through sociallogin and goes Home. */
    @Test
    fun googleKnownEmailLogsInThroughSocialLogin() {
        begin()
        val a = Account()
        a.add()
        val login = open(LoginActivity::class.java).get()
        signInWithGoogle(login, a.first, a.last, a.email)

        started(login, HomeActivity::class.java)
        assertTrue(prefs().getBoolean(Conts.ISLOGIN))
        assertTrue(prefs().getBoolean(Conts.ISSOCIALLOGIN))
        assertTrue(prefs().getDataFromPref(Conts.LONGINRESPONSE).contains(Host.backend.user(a.mobile)!!.token))
    }

    /**
     * Facebook's own LoginManager hands off to FacebookActivity; backing out there is told
     * by the app. Facebook's pages and graph answer cannot come on this machine.
     */
    @Test
    fun facebookHandsOffAndACancelStaysOnLogin() {
        begin()
        val login = open(LoginActivity::class.java).get()
        tap(login, R.id.ll_facebook_signin)

        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, request.intent.component!!.className)
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null)

        waitToast(login.getString(R.string.try_again))
        assertFalse(login.isFinishing)
        assertEquals(request.intent, shadowOf(login).nextStartedActivity)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(prefs().getBoolean(Conts.ISLOGIN))
    }
}
