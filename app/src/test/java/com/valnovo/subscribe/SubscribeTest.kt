/*
 * Robolectric tests that drive ProfileActivity's subscribe flow as a user would: the premium
 * pop-up, then the plan dialog, then the card dialog. They then check what reached Host.backend.
 * Each test calls Session.begin first and logs in a fresh account with Session.logIn, so
 * transactions and used codes are filtered by that user's id. The helpers reach each new dialog
 * through ShadowDialog or ShadowAlertDialog's latest dialog, so they depend on each click opening
 * its dialog in this order. answerPayment builds TranzilaPaymentGateway from the intent the
 * profile started, feeds it a page, and hands the gateway's result back to the profile.
 */
package com.valnovo.subscribe

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import backend.User
import com.google.android.material.textfield.TextInputLayout
import com.valnovo.Host
import com.valnovo.R
import com.valnovo.activity.ProfileActivity
import com.valnovo.activity.TranzilaPaymentGateway
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import com.valnovo.subscribe.Session.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** Subscribing from the profile screen, and the card and promo code rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class SubscribeTest {

    @Test
    fun unpaidCardPaymentShowsPaymentNotDoneAndStaysBasic() {
        Session.begin()
        val user = Session.logIn().first
        val profile = openProfile(user)
        // A freshly added account starts unsubscribed, which the later assertions compare against.
        assertEquals("Basic Version", profile.text(R.id.tv_subscription))

        profile.findViewById<View>(R.id.tv_subscribe_now).performClick()
        // The latest dialog right after tapping subscribe is the premium pop-up; choosePlan below
        // reuses it after the basic dialog closes.
        val premium = ShadowDialog.getLatestDialog()
        premium.findViewById<View>(R.id.tv_basic).performClick()
        val basic = ShadowDialog.getLatestDialog()
        // Tapping basic must open a second dialog, not change the premium one.
        assertNotSame(premium, basic)
        assertTrue(basic.isShowing && basic.text(R.id.btn_subscribe) == "OK")
        basic.findViewById<View>(R.id.btn_subscribe).performClick()
        assertFalse(basic.isShowing)

        val card = choosePlan(premium, R.id.rd_one_month, "One Month (5.99$)", "One Year (59.99$)")
        card.findViewById<EditText>(R.id.ed_card_number).setText("4580458045804580")
        card.findViewById<EditText>(R.id.ed_cvv).setText("123")
        // Month 0 and 0 years confirm the picker's default date, which is enough to fill the
        // expiry.
        pickExpiry(card, 0, 0)
        assertEquals("5.99$", card.text(R.id.tv_total))
        applyPromo(card, "SAVE10")
        // The discount is applied asynchronously, hence the wait: 10% off 5.99 is 5.391, shown as
        // 5.39.
        waitFor("discounted total") { card.text(R.id.tv_total) == "5.39$" }
        card.findViewById<View>(R.id.tv_remove).performClick()
        assertEquals("5.99$", card.text(R.id.tv_total))

        card.findViewById<View>(R.id.btn_subscribe_now).performClick()
        // The card dialog starts the payment screen for a result; the assertions below check the
        // extras the gateway reads.
        val payment = shadowOf(profile).nextStartedActivityForResult
        assertEquals(TranzilaPaymentGateway::class.java.name, payment.intent.component!!.className)
        assertEquals("5.99", payment.intent.getStringExtra("sum"))
        // Dollar prices send currency "2"; the Hebrew test below sends "1" for shekels.
        assertEquals("2", payment.intent.getStringExtra("currency"))
        assertEquals(user.email, payment.intent.getStringExtra("email"))
        assertEquals("Dana Levi", payment.intent.getStringExtra("contact"))
        assertEquals(user.mobile, payment.intent.getStringExtra("phone"))

        // Session.fetch loads the address the WebView was given from Host.backend, whose page
        // reports a failed payment.
        val (_, html) = answerPayment(profile, payment) { Session.fetch(it) }
        assertTrue(html.contains("Payment Failed"))
        assertEquals("The payment was not completed.", latestAlertMessage())
        assertEquals("Basic Version", profile.text(R.id.tv_subscription))
        assertTrue(profile.findViewById<View>(R.id.tv_subscribe_now).isEnabled)
        // A failed payment must record no transaction and leave the account's status at "0".
        assertTrue(Host.backend.transactions().none { it.userId == user.id })
        assertEquals("0", user.subscriptionStatus)
    }

    /**
     * The billing stand-in never takes a payment, so this test answers as a paid billing page
     * would (a test-side page) to reach the success branch: receipt call, transaction, pro label.
     */
    @Test
    fun hebrewYearlyPaymentIsInShekelsAndAPaidAnswerSavesTheTransaction() {
        Session.begin()
        val user = Session.logIn().first
        // The language is set before the profile opens, so the plans and totals come out in
        // shekels.
        SharedPref(RuntimeEnvironment.getApplication()).setDataInPref(Conts.USER_LANGUAGE, "iw")
        val profile = openProfile(user)
        val card = openCardDialog(profile, R.id.rd_one_year, "One Month (19.90₪)", "One Year (199.00₪)")
        applyPromo(card, "SAVE20")
        // SAVE20 on the yearly 199.00 leaves 80%, that is 159.20.
        waitFor("discounted total") { card.text(R.id.tv_total) == "159.20₪" }
        card.findViewById<View>(R.id.btn_subscribe_now).performClick()
        val payment = shadowOf(profile).nextStartedActivityForResult
        assertEquals("159.20", payment.intent.getStringExtra("sum"))
        assertEquals("1", payment.intent.getStringExtra("currency"))

        // Clearing toasts here lets the final assertion see only toasts raised after the payment
        // answer.
        ShadowToast.reset()
        // A fixed success page is answered instead of fetching, so the url is the only thing taken
        // from the gateway.
        val (url, _) = answerPayment(profile, payment) { "<html><body><h2>Transaction Succeeded</h2></body></html>" }
        // The "iw" language setting turns into lang=il in the payment address.
        assertTrue(url, url.contains("sum=159.20&currency=1&") && url.contains("&lang=il&"))
        assertEquals("You have subscribed successfully.", latestAlertMessage())
        assertEquals("Pro Version", profile.text(R.id.tv_subscription))
        assertFalse(profile.findViewById<View>(R.id.tv_subscribe_now).isEnabled)
        waitFor("saved transaction") { Host.backend.transactions().any { it.userId == user.id } }
        val saved = Host.backend.transactions().single { it.userId == user.id }
        // Order of values: transactionId, amt, currency, couponId, packageType.
        assertEquals(listOf("159.201", "159.20", "1", 2, "1"),
            listOf(saved.transactionId, saved.amt, saved.currency, saved.couponId, saved.packageType))
        // The receipt call is seen only through the OkHttp log lines that ShadowLog captures; a
        // "<-- 200 OK" line for ctrlcreate means the app got a successful answer.
        waitFor("receipt answer") {
            ShadowLog.getLogsForTag("OkHttp").any { it.msg.startsWith("<-- 200 OK") && it.msg.contains("/api/admin/payment/ctrlcreate?") }
        }
        shadowOf(Looper.getMainLooper()).idle()
        // After the receipt answer is handled on the main looper, no toast may appear, so no error
        // was reported.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun promoCodeIsLookedUpForThePlanThenCheckedAndAZeroTotalIsSavedWithoutPayment() {
        Session.begin()
        val user = Session.logIn().first
        val first = openProfile(user)
        val card = openCardDialog(first, R.id.rd_one_month, "One Month (5.99$)", "One Year (59.99$)")

        applyPromo(card, "SAVE20") // a yearly code, not in the monthly list
        waitFor("invalid code toast") { ShadowToast.getTextOfLatestToast() == "Invalid promo code" }
        // A rejected code must leave the total unchanged.
        assertEquals("5.99$", card.text(R.id.tv_total))

        applyPromo(card, "FREEMONTH")
        // FREEMONTH discounts the whole monthly price, so the total becomes 0.00.
        waitFor("free total") { card.text(R.id.tv_total) == "0.00$" }
        card.findViewById<View>(R.id.btn_subscribe_now).performClick()
        // Drains every activity the profile started, so the check covers all of them and not just
        // the first.
        val started = generateSequence { shadowOf(first).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), TranzilaPaymentGateway::class.java.name in started)
        assertEquals("You have subscribed successfully.", latestAlertMessage())
        waitFor("saved transaction") { Host.backend.transactions().any { it.userId == user.id } }
        val saved = Host.backend.transactions().single { it.userId == user.id }
        // A free subscription is still saved, with amt 0.00 and FREEMONTH's coupon id 3.
        assertEquals(listOf("0.00", "2", 3, "0"), listOf(saved.amt, saved.currency, saved.couponId, saved.packageType))

        // The same code again passes the list but not the validity check.
        val again = openCardDialog(openProfile(user), R.id.rd_one_month, "One Month (5.99$)", "One Year (59.99$)")
        applyPromo(again, "FREEMONTH")
        waitFor("used code toast") { ShadowToast.getTextOfLatestToast() == "You have already used this promo code" }
        assertEquals("5.99$", again.text(R.id.tv_total))
        // The refused second use must not add a transaction.
        assertEquals(1, Host.backend.transactions().count { it.userId == user.id })
    }

    @Test
    fun cardDialogChecksCardNumberCvvAndExpiry() {
        Session.begin()
        val user = Session.logIn().first
        val card = openCardDialog(openProfile(user), R.id.rd_one_month, "One Month (5.99$)", "One Year (59.99$)")
        val number = card.findViewById<EditText>(R.id.ed_card_number)
        val cvv = card.findViewById<EditText>(R.id.ed_cvv)
        val hint = { id: Int -> card.findViewById<TextInputLayout>(id).hint.toString() }

        // Each entry sets the text and then reads the field's hint: 7 digits is invalid, 8 are
        // accepted, and empty is required.
        val seen = listOf("1234567", "12345678", "").map { number.setText(it); hint(R.id.tv_input_cardnumber) }
        assertEquals(listOf("Invalid card number", "Card Number", "Card number is required"), seen)
        // Two CVV digits are invalid, three are accepted, and empty is required.
        val seenCvv = listOf("12", "123", "").map { cvv.setText(it); hint(R.id.tv_input_cvv) }
        assertEquals(listOf("Invalid CVV", "CVV", "CVV is required"), seenCvv)

        pickExpiry(card, 3, 2)
        // The day is set to 1 first so that setting March (Calendar month 2, picker month 3)
        // cannot roll over, for example from the 31st.
        val expected = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.MONTH, 2); add(Calendar.YEAR, 2) }
        assertEquals(SimpleDateFormat("MM/yy").format(expected.time), card.text(R.id.tv_date))
        // With a date chosen, the error label shows only its plain title.
        assertEquals("Expiry Date", card.text(R.id.tv_error_date))
    }

    private fun openProfile(user: User): ProfileActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The profile loads its fields asynchronously; the account's email showing up marks the
        // load as done.
        waitFor("profile") { profile.text(R.id.et_profile_email) == user.email }
        return profile
    }

    /** Subscribe, premium pop-up's subscribe, then the plan: returns the card dialog. */
    private fun openCardDialog(profile: ProfileActivity, plan: Int, month: String, year: String): AlertDialog {
        profile.findViewById<View>(R.id.tv_subscribe_now).performClick()
        return choosePlan(ShadowDialog.getLatestDialog(), plan, month, year)
    }

    private fun choosePlan(premium: Dialog, plan: Int, month: String, year: String): AlertDialog {
        premium.findViewById<View>(R.id.btn_subscribe).performClick()
        // The plan dialog appears only after a later main-looper task, so this waits until the
        // latest alert dialog holds the plan radio group.
        waitFor("plans") { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.redio_gr_subscribe) != null }
        val plans = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(month, plans.text(R.id.rd_one_month))
        assertEquals(year, plans.text(R.id.rd_one_year))
        // Picking a plan must close the plan dialog and open the card dialog, which becomes the
        // latest alert dialog.
        plans.findViewById<RadioButton>(plan).performClick()
        assertFalse(plans.isShowing)
        val card = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(card.isShowing && card.findViewById<View>(R.id.ed_card_number) != null)
        return card
    }

    /** Opens the month picker, moves it by the given month (1-12, 0 keeps it) and years, and confirms. */
    private fun pickExpiry(card: AlertDialog, month: Int, years: Int) {
        card.findViewById<View>(R.id.tv_date).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // pickers lists NumberPickers depth-first in child order, so this relies on the month
        // wheel coming before the year wheel in the layout.
        val wheels = pickers(picker.window!!.decorView)
        if (month != 0) wheels[0].value = month
        // Years are added to the wheel's current value, so 0 keeps the default year.
        wheels[1].value += years
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the confirm handler's posted work, so tv_date is updated before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickers(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun applyPromo(card: AlertDialog, code: String) {
        val box = card.findViewById<View>(R.id.rl_promo_code)
        // The toggle is clicked only while the promo box is hidden, so a second call on the same
        // dialog does not click it again.
        if (box.visibility != View.VISIBLE) card.findViewById<View>(R.id.tv_promo_code).performClick()
        card.findViewById<EditText>(R.id.ed_promo_code).setText(code)
        card.findViewById<View>(R.id.tv_apply).performClick()
    }

    /**
     * Opens the payment screen, hands the page to the interface the app registered on its WebView
     * (as the page's onPageFinished script does) and returns its result to the profile screen.
     * page gets the address the WebView was asked to load; returns that address and the page.
     */
    private fun answerPayment(
        profile: ProfileActivity, payment: ShadowActivity.IntentForResult, page: (String) -> String
    ): Pair<String, String> {
        val gateway = Robolectric.buildActivity(TranzilaPaymentGateway::class.java, payment.intent).setup().get()
        val web = shadowOf(gateway.findViewById<WebView>(R.id.webview))
        val url = web.lastLoadedUrl
        // The WebView must have been pointed at Host.backend, so a fetch of it reaches the test
        // backend.
        assertTrue(url, url.startsWith(Host.backend.baseUrl() + "/"))
        val html = page(url)
        (web.getJavascriptInterface("HtmlViewer") as TranzilaPaymentGateway.MyJavaScriptInterface).showHTML(html)
        // Handing the page to the interface must finish the gateway, or no result would be set.
        assertTrue(gateway.isFinishing)
        // Robolectric does not route the result between separately built activities, so it is
        // delivered to the profile here.
        shadowOf(profile).receiveResult(payment.intent, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
        return url to html
    }

    /**
     * Reads the message of the most recent alert dialog, which the profile uses to report the
     * payment outcome.
     */
    private fun latestAlertMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
}
