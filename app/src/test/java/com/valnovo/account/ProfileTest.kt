/*
 * Tests the profile screens reached from Home's drawer header: the fetched profile, editing
 * details, changing the password and the subscription label. Profile data arrives asynchronously,
 * so openProfile and later checks wait with waitUntil instead of asserting at once. Pausing and
 * then resuming a controller is how a test makes a screen fetch again after the backend changed.
 * Backend state is changed by editing the user object that add returned or that is looked up by
 * a.mobile.
 */
package com.valnovo.account

import android.widget.TextView
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.ChangePasswordActivity
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.activity.ProfileActivity
import com.valnovo.activity.UserDetailActivity
import com.valnovo.common.Conts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Home's drawer header → ProfileActivity, once the profile has been fetched and shown. */
    private fun openProfile(home: HomeActivity, name: String): ActivityController<ProfileActivity> {
        tap(home, R.id.tv_nav_name)
        val profile = open(ProfileActivity::class.java, started(home, ProfileActivity::class.java))
        waitUntil("profile of $name") { text(profile.get(), R.id.et_profile_name) == name }
        // The controller is returned rather than the activity so callers can pause and resume the
        // screen.
        return profile
    }

    /** The profile is shown (basic for an unpaid user), edited, and its password changed so only the new one logs in. */
    @Test
    fun profileShowsEditsAndChangesPassword() {
        begin()
        val a = Account()
        a.add()
        val home = loggedInHome(a).get()
        val profileController = openProfile(home, "${a.first} ${a.last}")
        val profile = profileController.get()
        assertEquals(a.email, text(profile, R.id.et_profile_email))
        assertEquals(a.mobile, text(profile, R.id.et_profile_mobile_no))
        // An account added without a subscription status shows the basic label.
        assertEquals(profile.getString(R.string.basic_version), text(profile, R.id.tv_subscription))

        tap(profile, R.id.tv_edit)
        val detail = open(UserDetailActivity::class.java, started(profile, UserDetailActivity::class.java)).get()
        assertEquals(a.first, text(detail, R.id.ed_firstname))
        type(detail, R.id.ed_firstname, "Anna")
        type(detail, R.id.ed_last_name, "Levi")
        type(detail, R.id.ed_email, "anna.${a.national}@mail.example")
        tap(detail, R.id.btn_save)
        // The save is known to be done once the detail screen finishes; only then is the profile
        // made to fetch again by pause and resume.
        waitUntil("details saved") { detail.isFinishing }
        profileController.pause().resume()
        waitUntil("edited profile") { text(profile, R.id.et_profile_name) == "Anna Levi" }
        assertEquals("anna.${a.national}@mail.example", text(profile, R.id.et_profile_email))

        tap(profile, R.id.line_changepass)
        val change = open(ChangePasswordActivity::class.java, started(profile, ChangePasswordActivity::class.java)).get()
        type(change, R.id.ed_oldpassword, a.password)
        type(change, R.id.ed_newpassword, "other456")
        type(change, R.id.ed_conpassword, "other456")
        tap(change, R.id.btn_savepassword)
        waitUntil("password changed") { change.isFinishing }

        // Drawer item 8 logs out from the Home still under the profile, giving a login screen to
        // check which password the backend now accepts.
        drawerItem(home, 8)
        val login = open(LoginActivity::class.java, started(home, LoginActivity::class.java)).get()
        logIn(login, a.national, a.password)
        waitToast("Incorrect password")
        logIn(login, a.national, "other456")
        started(login, HomeActivity::class.java)
    }

    /** Rules: the label follows the paid status Home fetched: trial for "1", pro for "2". */
    @Test
    fun profileLabelFollowsPaidStatus() {
        begin()
        val a = Account()
        val user = a.add()
        // The status is set on the backend's user before Home opens, so Home's fetch picks up "1".
        user.subscriptionStatus = "1"
        val homeController = loggedInHome(a)
        val name = "${a.first} ${a.last}"
        val trial = openProfile(homeController.get(), name).get()
        assertEquals(trial.getString(R.string.trial_version), text(trial, R.id.tv_subscription))

        user.subscriptionStatus = "2"
        // Resuming Home makes it fetch the status again. The label follows the stored preference,
        // so the test waits for "2" there before opening the profile.
        homeController.pause().resume()
        waitUntil("paid status 2") { prefs().getDataFromPref(Conts.subscription_Status) == "2" }
        val pro = openProfile(homeController.get(), name).get()
        assertEquals(pro.getString(R.string.pro_version), text(pro, R.id.tv_subscription))
    }

    /** Rules: a field error or a wrong old password keeps the session; a token the server no longer knows ends it. */
    @Test
    fun profileServerRefusals() {
        begin()
        val a = Account()
        a.add()
        val other = Account()
        other.add()
        val home = loggedInHome(a).get()
        val profileController = openProfile(home, "${a.first} ${a.last}")
        val profile = profileController.get()

        tap(profile, R.id.tv_edit)
        val detail = open(UserDetailActivity::class.java, started(profile, UserDetailActivity::class.java)).get()
        // Another registered account's email makes the server refuse the save with its field
        // error.
        type(detail, R.id.ed_email, other.email)
        tap(detail, R.id.btn_save)
        waitToast("The email has already been taken.")
        // Even on this refusal the detail screen finishes, the session stays and the backend keeps
        // the old email.
        assertTrue(detail.isFinishing)
        assertTrue(prefs().getBoolean(Conts.ISLOGIN))
        assertEquals(a.email, Host.backend.user(a.mobile)!!.email)

        tap(profile, R.id.line_changepass)
        val change = open(ChangePasswordActivity::class.java, started(profile, ChangePasswordActivity::class.java)).get()
        type(change, R.id.ed_oldpassword, "wrong000")
        type(change, R.id.ed_newpassword, "other456")
        type(change, R.id.ed_conpassword, "other456")
        tap(change, R.id.btn_savepassword)
        waitToast("Old password does not match")
        assertTrue(prefs().getBoolean(Conts.ISLOGIN))

        // Replacing the backend token leaves the stored one unknown to the server. Resuming the
        // profile sends it, and the refusal must end the session: LoginActivity with CLEAR_TASK,
        // the profile finishing, LONGINRESPONSE emptied and ISLOGIN false.
        Host.backend.user(a.mobile)!!.token = "ended-elsewhere"
        profileController.pause().resume()
        val toLogin = started(profile, LoginActivity::class.java)
        waitToast("Invalid authentication token")
        assertTrue(toLogin.flags and android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(profile.isFinishing)
        assertEquals("", prefs().getDataFromPref(Conts.LONGINRESPONSE))
        assertEquals(false, prefs().getBoolean(Conts.ISLOGIN))
    }
}
