/*
 * Logs a user in through Session, opens Home and taps each drawer row, checking what every row
 * starts. About opens AboutUsActivity with the build's version name. Share and Contact us each
 * start an ACTION_CHOOSER whose wrapped ACTION_SEND carries the text. Positions 5 to 7 open
 * WebViewActivity on a backend URL whose fetched page has the matching heading. tapDrawerItem and
 * chosen are the two helpers shared by all these steps.
 */
package com.valnovo.subscribe

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnovo.BuildConfig
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.AboutUsActivity
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.WebViewActivity
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The drawer's About, Share, Contact us and the three policy pages. */
@RunWith(RobolectricTestRunner::class)
class DrawerPagesTest {

    @Test
    fun drawerOpensAboutShareContactAndThePolicyPages() {
        Session.begin()
        val (user, toHome) = Session.logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java, toHome).setup().get()
        val pref = SharedPref(RuntimeEnvironment.getApplication())
        // The drawer is used only after the share message has been stored, since the Share row's
        // text is checked below.
        Session.waitFor("service texts") { pref.getDataFromPref(Conts.SHAREMESSAGE).isNotEmpty() }
        // Drains every activity started at launch, so that each later nextStartedActivity is the
        // one the tapped row started.
        while (shadowOf(home).nextStartedActivity != null) Unit // settings screens asked for at start
        // Opens the drawer so that its rows are laid out and can be clicked.
        home.findViewById<View>(R.id.iv_drawer).performClick()

        val aboutIntent = tapDrawerItem(home, 2)
        assertEquals(AboutUsActivity::class.java.name, aboutIntent.component!!.className)
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, aboutIntent).setup().get()
        assertEquals("About", about.findViewById<TextView>(R.id.tv_toolbar).text.toString())
        // The version line is "Version : " followed by the version name of this build.
        assertEquals("Version : ${BuildConfig.VERSION_NAME}", about.findViewById<TextView>(R.id.tv_version).text.toString())

        val share = chosen(tapDrawerItem(home, 3), "Share using")
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Try this app: it answers your calls with a text message when you cannot pick up.",
            share.getStringExtra(Intent.EXTRA_TEXT))

        val mail = chosen(tapDrawerItem(home, 4), "Choose Email Client...")
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@feedback.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The mail body carries the logged-in user's mobile number, followed by a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Phone Number: ${user.mobile}\n"))

        val pages = listOf(5 to "Terms and Conditions", 6 to "Privacy Policy", 7 to "Cancellation Policy")
        for ((position, title) in pages) {
            val intent = tapDrawerItem(home, position)
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.tv_toolbar).text.toString())
            val url = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            // The URL is passed as the failure message, so a wrong host or path shows in the
            // report.
            assertTrue(url, url.startsWith(Host.backend.baseUrl() + "/backend/api/v1/"))
            // Fetches the page itself and checks that its h2 heading matches the toolbar title.
            assertTrue(title, Session.fetch(url).contains("<h2>$title</h2>"))
        }
    }

    /** Taps the drawer row at position and returns the activity it started. */
    private fun tapDrawerItem(home: HomeActivity, position: Int): Intent {
        val menu = home.findViewById<RecyclerView>(R.id.rv_menu)
        // Scrolling and then idling 50 ms lays out the row, so findViewHolderForAdapterPosition
        // does not return null for a row off screen.
        menu.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        menu.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.line_nav_menu).performClick()
        // 400 ms of fake time lets posted or delayed work from the click run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return shadowOf(home).nextStartedActivity
    }

    /**
     * Checks the chooser's action and title, and returns the intent it wraps.
     */
    private fun chosen(chooser: Intent, title: String): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }
}
