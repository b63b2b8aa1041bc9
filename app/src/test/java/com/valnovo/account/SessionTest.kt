/*
 * Checks what logging out and changing the language from Home's drawer do to stored state: the
 * Callservice rows kept by Sugar ORM, the preferences, and the Home that follows. Each test logs
 * in with loggedInHome, drives a drawer item, and builds the next Home from the intent the
 * previous one started.
 */
package com.valnovo.account

import android.content.Intent
import android.view.View
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.HomeActivity
import com.valnovo.activity.LoginActivity
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /** Drawer item 8 clears the service rows and every preference and opens LoginActivity alone. */
    @Test
    fun drawerLogOutClearsServicesAndPreferences() {
        begin()
        val a = Account()
        a.add()
        val home = loggedInHome(a).get()
        // Logging in leaves seven Callservice rows; logging out must leave none.
        assertEquals(7, SugarRecord.listAll(Callservice::class.java).size)

        drawerItem(home, 8)
        val toLogin = started(home, LoginActivity::class.java)
        assertTrue(toLogin.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(home.isFinishing)
        assertEquals(0, SugarRecord.listAll(Callservice::class.java).size)
        assertFalse(prefs().getBoolean(Conts.ISLOGIN))
        assertEquals("", prefs().getDataFromPref(Conts.LONGINRESPONSE))
        // The saved language goes too, so every preference is cleared, not only the login ones.
        assertEquals("", prefs().getDataFromPref(Conts.USER_LANGUAGE))
    }

    /**
     * Drawer item 0 shows the language dialog; the radio is clicked before OK so that the choice
     * is what gets saved.
     */
    private fun pickLanguage(home: HomeActivity, radio: Int) {
        drawerItem(home, 0)
        val dialog = dialogWith(radio)
        dialog.findViewById<View>(radio).performClick()
        dialog.findViewById<View>(R.id.btnok).performClick()
    }

    /** The language on Home: picking the same one keeps the own-text flags; a real change clears them and restarts Home in it. */
    @Test
    fun homeLanguageChangeClearsOwnTextFlags() {
        begin()
        val a = Account()
        a.add()
        val home = loggedInHome(a).get()
        prefs().setBoolean(Conts.ISNOANSSET, true)

        // Picking the current language keeps the flag, yet OK still starts a new Home, which home2
        // is built from.
        pickLanguage(home, R.id.rd_eng)
        assertTrue(prefs().getBoolean(Conts.ISNOANSSET))
        val home2 = openHome(started(home, HomeActivity::class.java)).get()

        pickLanguage(home2, R.id.rd_arabic)
        assertEquals("ar", prefs().getDataFromPref(Conts.USER_LANGUAGE))
        // A real change clears all four own-text flags, not only the one set above.
        for (flag in listOf(Conts.ISNOANSSET, Conts.ISENDOFCALLSET, Conts.ISWAITINGCALLSET, Conts.ISDURINGCALLSET))
            assertFalse(prefs().getBoolean(flag))
        assertTrue(home2.isFinishing)
        val home3 = openHome(started(home2, HomeActivity::class.java)).get()
        assertEquals("ar", home3.resources.configuration.locales[0].language)
        assertEquals(Locale("ar"), Locale.getDefault())
    }
}
