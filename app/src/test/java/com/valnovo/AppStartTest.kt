/*
 * Opens the splash screen on a fresh install and runs one second of main-looper time. It then
 * checks that the splash started LoginActivity and is finishing. Finally it opens that intent and
 * checks that the mobile number and password fields are visible.
 */
package com.valnovo

import android.os.Looper
import android.view.View
import com.valnovo.activity.LoginActivity
import com.valnovo.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher screen of a fresh install leads to the login screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun freshInstallGoesFromSplashToLogin() {
        // Checks that Robolectric built the application class that the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() is SBApp)
        // This must run before the splash is built, so the package has a signature and the device
        // has an id.
        Host.install()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the paused main looper forward one second, so work posted for up to that delay
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Building with the captured intent passes on any extras the splash added.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ed_login_mobilenumber).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ed_login_password).visibility)
    }
}
