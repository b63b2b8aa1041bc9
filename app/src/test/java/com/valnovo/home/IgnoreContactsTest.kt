package com.valnovo.home

import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.orm.SugarRecord
import com.valnovo.R
import com.valnovo.activity.IgnoreActivity
import com.valnovo.common.Conts
import com.valnovo.model.Contact
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The ignore list (Home card 4) and the contact list it picks from (mode 0). */
@RunWith(RobolectricTestRunner::class)
class IgnoreContactsTest {

    private lateinit var ignore: ActivityController<IgnoreActivity>

    private fun openIgnore() {
        val intent = tapCard(openHome(newUser(isFree = "1")).get(), 4)!!
        assertEquals(IgnoreActivity::class.java.name, intent.component!!.className)
        assertEquals(7, intent.getIntExtra(Conts.SERVICEID, 0))
        ignore = open(intent)
    }

    /** Types [number] in the add dialog; whether the dialog stays open. */
    private fun type(number: String): Boolean {
        typeNumber(ignore.get(), R.id.iv_add_contact, number)
        return ShadowDialog.getLatestDialog().isShowing
    }

    /** Picks [names] in the contact list, once refreshed to [rows] rows. */
    private fun pick(rows: Int, vararg names: String) {
        val (list, started) = pickList(ignore.get(), R.id.iv_add_contact, 0)
        refreshContacts(list, rows)
        names.forEach { tapContact(list, it) }
        list.tap(R.id.tv_done)
        returnResult(list, ignore, started)
    }

    private fun numbers() = SugarRecord.listAll(Contact::class.java).map { it.contactno }

    private fun ignored() = SugarRecord.find(Contact::class.java, "isignored = ?", "true").map { it.contactno }.toSet()

    private fun listed() = ignore.get().count(R.id.rv_ignore)

    /** Typed (validated, with the picker's code, once) and picked numbers; the switch. */
    @Test
    fun ignoreListAddsTypedAndPickedNumbersAndSwitchesService7() {
        phoneContacts("Dana Levi" to "050-123 4567", "Avi Cohen" to "+972 52-765-4321")
        openIgnore()
        val screen = ignore.get()
        assertTrue(screen.shows(R.id.line_blank_ignore_list))
        assertTrue(type("12345"))
        assertTrue(numbers().isEmpty())
        assertFalse(type("0521234567"))
        type("0521234567")
        assertEquals(listOf("+10521234567"), numbers())
        assertFalse(screen.shows(R.id.line_blank_ignore_list))
        assertEquals(1, listed())

        pick(3, "Dana Levi", "Avi Cohen")
        assertEquals(setOf("+10521234567", "0501234567", "+972 52-765-4321"), ignored())
        assertEquals(3, listed())

        screen.tap(R.id.switch_service)
        assertEquals("false", service(7).serviceon)
        screen.tap(R.id.switch_service)
        assertEquals("true", service(7).serviceon)
    }

    /** The phone's contacts imported once, sorted, searched; ignored ones ticked. */
    @Test
    fun contactListImportsSortsSearchesAndTicksIgnored() {
        phoneContacts("Noa Bar" to "054 111 2222", "Avi Cohen" to "+972 52-765-4321", "Dana Levi" to "(050) 123-4567")
        openIgnore()
        val (list, started) = pickList(ignore.get(), R.id.iv_add_contact, 0)
        refreshContacts(list, 3)
        assertEquals(listOf("Avi Cohen", "Dana Levi", "Noa Bar"), shown(list, R.id.tv_contact_name))
        assertEquals(listOf("+972 52-765-4321", "0501234567", "0541112222"), shown(list, R.id.tv_contact_number))
        refreshContacts(list, 3)
        for ((search, found) in listOf("an" to "[Dana Levi]", "765" to "[Avi Cohen]", "" to "[Avi Cohen, Dana Levi, Noa Bar]")) {
            list.enter(R.id.et_search, search)
            settle()
            assertEquals(found, shown(list, R.id.tv_contact_name).toString())
        }
        tapContact(list, "Noa Bar")
        // Bound again, as when scrolled back, the picked row stays ticked.
        list.findViewById<RecyclerView>(R.id.rv_contact).adapter!!.notifyDataSetChanged()
        assertEquals(listOf(false, false, true), rows<CheckBox>(list.findViewById(R.id.rv_contact), R.id.chk_contact).map { it.isChecked })
        list.tap(R.id.tv_done)
        returnResult(list, ignore, started)
        assertEquals(setOf("0541112222"), ignored())

        val again = pickList(ignore.get(), R.id.iv_add_contact, 0).first
        assertEquals(listOf(false, false, true), rows<CheckBox>(again.findViewById(R.id.rv_contact), R.id.chk_contact).map { it.isChecked })
    }

    /** A number already stored is not stored again, whichever way it comes. */
    @Test
    fun storedNumbersAreMarkedNotAddedTwice() {
        phoneContacts("Dana Levi" to "050-123 4567")
        openIgnore()
        type("5012345678")
        pick(2)
        // Typed as an imported contact holds it: that contact is marked, no row added.
        type("0501234567")
        assertEquals(listOf("+15012345678", "0501234567"), numbers())
        assertEquals(setOf("+15012345678", "0501234567"), ignored())
        // A phone number contained in a stored one is not imported: the typed row stands for it.
        SugarRecord.deleteAll(Contact::class.java)
        type("0501234567")
        refreshContacts(pickList(ignore.get(), R.id.iv_add_contact, 0).first, 1)
        assertEquals(listOf("+10501234567"), numbers())
    }
}
