/*
 * Shows the signed-in user's profile and runs the subscription purchase flow from one activity.
 * onCreate sets the locale and the subscription labels from shared preferences. onResume reloads
 * the profile through getUserData, which caches the server reply and fills in the name, email and
 * phone. Tapping subscribe opens a popup, then getPackageDetail loads the prices,
 * showSubscribeDialog records the chosen period, and showCardDetailDialog collects card data and
 * an optional promo code, which is checked by getPromoCode and then getPromoCodeStatus. A positive
 * amount launches the payment-gateway activity, and onActivityResult then saves the transaction
 * and requests a receipt mail; an amount of zero or less saves the transaction directly. The
 * dialogs and network callbacks pass data to each other only through the mutable fields below, so
 * each step depends on the fields the earlier steps wrote.
 */
package com.valnovo.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.valnovo.BaseActivity
import com.valnovo.MultiTextWatcher
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.login.LoginResponse
import com.valnovo.model.packagedetail.PackageDetail
import com.valnovo.model.promcodevalidestatus.PromocodeStatus
import com.valnovo.model.promocode.PromoCode
import com.valnovo.model.savetransaction.SaveTransaction
import com.valnovo.model.userdetail.UserDetailResponse
import com.valnovo.rest.ApiClient
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.kal.rackmonthpicker.MonthType
import com.kal.rackmonthpicker.RackMonthPicker

import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The subscription flow's state lives in the mutable fields below, and each dialog or callback
 * reads what the step before it wrote.
 */
class ProfileActivity : BaseActivity() {
    /**
     * Loader created in onCreate and shown around each request. It must be set before onResume
     * calls getUserData. showDialogPremium and showDialogBasic declare a local `dialog` that hides
     * this field inside them.
     */
    lateinit var dialog: Dialog
    /**
     * View inflated by showCardDetailDialog. getPromoCode and getPromoCodeStatus look up tv_remove
     * and tv_apply through it, so they must only run after that dialog has been built.
     */
    lateinit var dialogView: View
    /**
     * Set to 1 for the monthly plan and 0 for the yearly plan in showSubscribeDialog, and sent to
     * getPromoCodeList. A matched promo code can overwrite it.
     */
    var planType = 0
    /**
     * Id of the promo code matched by getPromoCode. A value of 0 means no code is applied. It is
     * reset on Apply and on Remove, and saveTransaction receives it as a string.
     */
    var promoID = 0
    /**
     * 4 for the monthly plan and 7 for the yearly plan, both in showSubscribeDialog and in
     * getPromoCode. It is sent to the gateway as both the recur_transaction and npay extras.
     */
    var recure_transaction = 0
    /**
     * -1 when the flow starts, 0 after choosing monthly and 1 after choosing yearly. It goes to
     * saveTransaction as packageType and picks "monthly" or "yearly" for the receipt call.
     */
    var subsribePeriod = 0
    /**
     * Payment dialog built in showCardDetailDialog and dismissed when the user presses subscribe
     * there.
     */
    lateinit var alertdialogCardDetail: AlertDialog
    /**
     * Pattern for the card expiry label, for example "05/30". sdfdate below reads it only once, at
     * construction, so a later change to this var does not affect sdfdate.
     */
    var CheckFormatDate: String = "MM/yy"
    /**
     * No Locale is passed, so formatting uses the device's default locale.
     */
    val sdfdate = SimpleDateFormat(CheckFormatDate)
    var TAG = "PROFILEACTIVITY"
    /**
     * Monthly price text and its currency symbol, filled by getPackageDetail. The symbol is also
     * used for yearly labels and to choose the currency code.
     */
    var monthyPrice = ""
    var monthlysymbol = ""

    /**
     * Yearly price text and symbol, filled by getPackageDetail from the matching package entry.
     */
    var yearlyPrice = ""
    var yearlysymbol = ""
    /**
     * Full name and mobile number from the last successful getUserData reply. Both stay empty
     * until that reply arrives, and both are passed to the gateway as extras.
     */
    var contact = ""
    var phone = ""
    var amount = ""


    /**
     * Passed to getPromoCode, which forwards it unchanged to getPromoCodeStatus.
     */
    var valid_subscription_plan_type = 33


    // Request code for the payment gateway result
    val PAYMENT_DONE_OR_NOT = 1233

    /**
     * setContentView must run before any findViewById here. The saved language is applied when one
     * is stored, otherwise "en".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(
                sharedPref.getDataFromPref(Conts.USER_LANGUAGE),
                this,
                false
            )
        } else {
            commonUtils.setLocale("en", this, false)
        }
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        // Created here so the loader exists before onResume shows it.
        dialog = commonUtils.createCustomLoader(this,false)
        // Sets the first guess at the labels from the CANUSREACCESS flag: pro label and a
        // greyed-out, disabled button, or basic label and an enabled button.
        if (sharedPref.getBoolean(Conts.CANUSREACCESS)){
            findViewById<TextView>(R.id.tv_subscription).text =getString(R.string.pro_version)
            findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = false
            findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(resources.getColor(R.color.colorGray))
        }else{
            findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = true
            findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.tv_subscription).text = getString(R.string.basic_version)
        }

        // A subscription_Status of "0", "1" or "2" overrides the flag above. For example,
        // CANUSREACCESS true with status "1" ends on the trial label with the button enabled. Any
        // other status leaves the flag's result in place.
        if (sharedPref.getDataFromPref(Conts.subscription_Status) == "0") {
            findViewById<TextView>(R.id.tv_subscription).text = getString(R.string.basic_version)
            findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = true
            findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(
                resources.getColor(
                    R.color.colorBlue
                )
            )
        }
        if (sharedPref.getDataFromPref(Conts.subscription_Status) == "1") {
            findViewById<TextView>(R.id.tv_subscription).text = getString(R.string.trial_version)
            findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = true
            findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(
                resources.getColor(
                    R.color.colorBlue
                )
            )
        }
        if (sharedPref.getDataFromPref(Conts.subscription_Status) == "2") {
            findViewById<TextView>(R.id.tv_subscription).text = getString(R.string.pro_version)
            findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = false
            findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(
                resources.getColor(
                    R.color.colorGray
                )
            )
        }
        var mBundle: Bundle? = intent.extras
        mBundle?.getString("input_phone_number")

        // Social-login users get no change-password card, and the mobile row is shown for them.
        if (sharedPref.getBoolean(Conts.ISSOCIALLOGIN)) {
            findViewById<CardView>(R.id.card_change_pass).visibility = View.GONE
            findViewById<LinearLayout>(R.id.line_profile_mobile).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_toolbar).text = getString(R.string.profile)
        // Wires the click listeners once per creation.
        ClickListner()
    }

    /**
     * Runs each time the screen returns to the front, for example after editing in
     * UserDetailActivity, so the refreshed profile is shown.
     */
    override fun onResume() {
        super.onResume()
       getUserData()
        // Clears the gateway-related label each time the screen resumes.
        findViewById<TextView>(R.id.tv_tranzila).text = ""
    }

    /**
     * Shows the loader before the network check; the offline branch hides it again. The token and
     * id come from the cached LONGINRESPONSE JSON.
     */
    private fun getUserData() {
        dialog.show()
        val response = Gson().fromJson(
            sharedPref.getDataFromPref(Conts.LONGINRESPONSE),
            LoginResponse::class.java
        )
        if (commonUtils.isNetworkAvailable()) {
            sbAppInterface.getUserProfile(
                response.loginModel.token,
                response.loginModel.id
            )
                .enqueue(object : Callback<UserDetailResponse> {
                    override fun onResponse(
                        call: Call<UserDetailResponse>,
                        response: Response<UserDetailResponse>
                    ) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // HTTP failures and empty bodies only dismiss the loader, with no message.
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.status) {
                                // The whole reply is saved under both keys. Later calls that parse
                                // LONGINRESPONSE as LoginResponse therefore read this profile
                                // JSON.
                                val data = Gson().toJson(response.body())
                                sharedPref.setDataInPref(Conts.PROFILERESPONSE, data)
                                sharedPref.setDataInPref(Conts.LONGINRESPONSE, data)
                                val userDetail = response.body()!!.userdetailModel
                                findViewById<TextView>(R.id.et_profile_mobile_no).text = userDetail.mobileNo
                                phone = userDetail.mobileNo
                                findViewById<TextView>(R.id.et_profile_email).text = userDetail.email

                                // The name is first and last joined by one space, for example "A"
                                // and "B" give "A B". contact keeps the same text for the gateway.
                                findViewById<TextView>(R.id.et_profile_name).text = userDetail.firstname + " " + userDetail.lastname
                                contact = userDetail.firstname + " " + userDetail.lastname

                            } else {

                                // Any non-empty message logs the user out before showing it. A
                                // false status with an empty message skips straight to the error
                                // check.
                                if (response.body()!!.message != "") {

                                    commonUtils.Logout(this@ProfileActivity, this@ProfileActivity)

                                    Toast.makeText(this@ProfileActivity, response.body()!!.message, Toast.LENGTH_SHORT)
                                        .show()
                                }

                                // Show the first field error returned by the server
                                if (response.body()!!.error != null) {
                                    // Only the first entry of the server's id error list is shown.
                                    if (response.body()!!.error!!.id != null) {
                                        if (response.body()!!.error!!.id!!.isNotEmpty()) {
                                            Toast.makeText(
                                                this@ProfileActivity,
                                                response.body()!!.error!!.id!![0],
                                                Toast.LENGTH_SHORT
                                            )
                                                .show()
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // Transport errors dismiss the loader and show the generic error.
                    override fun onFailure(call: Call<UserDetailResponse>, t: Throwable) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(
                            this@ProfileActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        } else {
            // Offline path: no request is sent.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sets up the toolbar back button, edit, subscribe and change-password actions.
     */
    fun ClickListner() {
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            // This assigns the activity's own intent property, so any later read of intent sees
            // this Intent instead of the one that launched the screen.
            intent = Intent(this, UserDetailActivity::class.java)
            startActivity(intent)
        }


        // Clears the prices and amount, and sets the period to -1, before each attempt. If prices
        // are missing later, the chosen plan's amount stays empty and the user gets the generic
        // error instead of an old price.
        findViewById<TextView>(R.id.tv_subscribe_now).setOnClickListener {
            monthyPrice = ""
            yearlyPrice = ""
            amount = ""
            subsribePeriod = -1
            showDialogPremium(this@ProfileActivity, "")
        }

        findViewById<LinearLayout>(R.id.line_changepass).setOnClickListener {
            intent = Intent(this, ChangePasswordActivity::class.java)
            startActivity(intent)
        }

    }


    /**
     * The popup is 90% of the display width; for example, 1080 px gives 972. Its basic link opens
     * the basic popup on top without closing this one. Subscribe closes it and starts loading
     * prices.
     */
    private fun showDialogPremium(activity: Activity, msg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.popup_premium)
        val width = (dialog.window!!.windowManager.defaultDisplay.width * 0.90f).toInt()
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dialogButton = dialog.findViewById(R.id.btn_subscribe) as TextView
        dialog.findViewById<TextView>(R.id.tv_basic).setOnClickListener {
            showDialogBasic(this)
        }
        dialogButton.setOnClickListener {
            dialog.dismiss()
            getPackageDetail()
        }
        dialog.show()
    }

    /**
     * Same sizing as the premium popup. Its only button closes it.
     */
    private fun showDialogBasic(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.popup_basic)
        val width = (dialog.window!!.windowManager.defaultDisplay.width * 0.90f).toInt()
        dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dialogButton = dialog.findViewById(R.id.btn_subscribe) as TextView
        dialogButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Offers the one-month and one-year plans. Choosing one writes subsribePeriod, planType,
     * recure_transaction and amount, then opens the card dialog.
     */
    fun showSubscribeDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_subscription, null)
        builder.setView(dialogView)
            .setCancelable(true)
            .create()

        val radioGroupSubscribe = dialogView.findViewById(R.id.redio_gr_subscribe) as RadioGroup
        val km = dialogView.findViewById(R.id.rd_one_month) as RadioButton
        val mi = dialogView.findViewById(R.id.rd_one_year) as RadioButton
        // This second create() gives the dialog that is shown and dismissed. The AlertDialog made
        // by the chain above is not kept.
        val alertDialog = builder.create()
        // Both labels use monthlysymbol. For example, monthyPrice "10" with "$" gives "(10$)".
        km.text = getString(R.string.one_month) + " (" + monthyPrice + monthlysymbol + ")"
        mi.text = getString(R.string.one_year) + " (" + yearlyPrice + monthlysymbol + ")"

        // Fires only when the checked button changes, so picking a plan acts at once, without a
        // confirm button.
        radioGroupSubscribe.setOnCheckedChangeListener { radioGroup, checkedId ->
            // This will get the radiobutton that has changed in its check state
            val checkedRadioButton = dialogView.findViewById(checkedId) as RadioButton
            // This will check which radio button was checked
            if (checkedRadioButton == km) {
                // Monthly: period 0, planType 1, recurrence 4, charged amount = monthly price.
                subsribePeriod = 0
                planType = 1
                recure_transaction = 4
                amount = monthyPrice
                // An empty price means no matching package entry was loaded, so the generic error
                // is shown and no card dialog opens.
                if (amount != ""){
                       var monthlySymbol : String = monthlysymbol
                            if ((monthlySymbol.contains("₪"))) {
                                showCardDetailDialog()
                            } else {
                                showCardDetailDialog()

                            }
                        }else{
                    Toast.makeText(this@ProfileActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            if (checkedRadioButton == mi) {
                // Yearly: period 1, planType 0, recurrence 7, charged amount = yearly price.
                subsribePeriod = 1
                planType = 0
                recure_transaction = 7
                amount = yearlyPrice
                if (amount != ""){
                    var monthlySymbol :String = monthlysymbol
                    if ((monthlySymbol.contains("₪"))) {
                        showCardDetailDialog()
                    } else {
                        showCardDetailDialog()

                    }
                }else{
                    Toast.makeText(this@ProfileActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            // Closes the plan chooser after any choice, whether the card dialog opened or the
            // error toast was shown.
            alertDialog.dismiss()
        }
        alertDialog.show()

    }

    /**
     * Builds the payment dialog and stores its view in dialogView for the promo callbacks. The
     * promo row, expiry picker, field validation, Apply, Remove and subscribe are all wired here
     * against the current amount.
     */
    fun showCardDetailDialog() {

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        dialogView = inflater.inflate(R.layout.custom_dialog_payment, null)
        builder.setView(dialogView)
            .setCancelable(true)
            .create()

        val rl_promo_code = dialogView.findViewById(R.id.rl_promo_code) as RelativeLayout
        val line_disc_amt = dialogView.findViewById(R.id.line_disc_amt) as LinearLayout
        val line_disc_per = dialogView.findViewById(R.id.line_disc_per) as LinearLayout
        val ed_card_number = dialogView.findViewById(R.id.ed_card_number) as EditText
        val tv_input_cardnumber = dialogView.findViewById(R.id.tv_input_cardnumber) as TextInputLayout
        val tv_input_promocode = dialogView.findViewById(R.id.tv_input_promocode) as TextInputLayout
        val tv_input_cvv = dialogView.findViewById(R.id.tv_input_cvv) as TextInputLayout
        val ed_cvv = dialogView.findViewById(R.id.ed_cvv) as EditText
        val tv_date = dialogView.findViewById(R.id.tv_date) as TextView
        val tv_error_date = dialogView.findViewById(R.id.tv_error_date) as TextView
        val tv_promo_code = dialogView.findViewById(R.id.tv_promo_code) as TextView
        val ed_promo_code = dialogView.findViewById(R.id.ed_promo_code) as EditText
        val btn_subscribe_now = dialogView.findViewById(R.id.btn_subscribe_now) as TextView
        val tv_disc_per = dialogView.findViewById(R.id.tv_disc_per) as TextView
        val tv_disc_amt = dialogView.findViewById(R.id.tv_disc_amt) as TextView
        val tv_subscription_amt = dialogView.findViewById(R.id.tv_subscription_amt) as TextView
        val tv_total = dialogView.findViewById(R.id.tv_total) as TextView
        val tv_apply = dialogView.findViewById(R.id.tv_apply) as TextView
        val tv_remove = dialogView.findViewById(R.id.tv_remove) as TextView
        // The plan's price, which removing a promo code brings back.
        val planAmount = amount


        // true means the promo row is hidden; each tap on the link flips it between shown and
        // hidden.
        var havePromoCode = true
        tv_promo_code.setOnClickListener {
            if (havePromoCode) {
                havePromoCode = false
                rl_promo_code.visibility = View.VISIBLE
                ed_promo_code.requestFocus()
            } else {
                havePromoCode = true
                rl_promo_code.visibility = View.GONE
            }
        }

        // The picker's start day, month and year are joined as "d-M-yyyy" and reformatted to
        // month/year. For example, 1, 5 and 2030 give "1-5-2030", which becomes "05/30". The error
        // label is then reset to the plain date hint in blue.
        tv_date.setOnClickListener {
            RackMonthPicker(this)
                .setMonthType(MonthType.NUMBER)
                .setPositiveButton { month, startDate, endDate, year, monthLabel ->
                    val monthwiseView = "$startDate-$month-$year"
                    val formatter = SimpleDateFormat("dd-MM-yyyy")
                    val sdate = formatter.parse(monthwiseView)
                    tv_date.text = sdfdate.format(sdate)!!
                    tv_error_date.text = getString(R.string.date)
                    tv_error_date.setTextColor(resources.getColor(R.color.colorBlue))

                }
                .setNegativeButton {
                    it.dismiss()

                }
                .show()

        }


        // Must be created here, before the subscribe listener below can dismiss it.
        alertdialogCardDetail = builder.create()

        // Each keystroke in the card number or CVV field runs the matching validator, which
        // reports through that field's TextInputLayout.
        MultiTextWatcher().registerEditText(ed_card_number) .registerEditText(ed_cvv).setCallback(
            object : MultiTextWatcher.TextWatcherWithInstance {

                override fun beforeTextChanged(editText: EditText, s: CharSequence, start: Int, count: Int,after: Int) {}
                override fun onTextChanged(editText: EditText, s: CharSequence, start: Int, before: Int, count: Int) {
                    if(editText == ed_card_number){
                        validation.validatecarddetail(ed_card_number, tv_input_cardnumber, this@ProfileActivity)
                    }
                    if(editText == ed_cvv){
                        validation.validatecvv(ed_cvv, tv_input_cvv, this@ProfileActivity)
                    }
                }

                override fun afterTextChanged(editText: EditText, editable: Editable) {

                }
            })

        tv_apply.setOnClickListener {
            // Cleared first so that getPromoCode's promoID != 0 test reflects only this lookup.
            promoID = 0
            getPromoCode(
                ed_promo_code.text.toString(),
                tv_subscription_amt,
                line_disc_per,
                tv_disc_amt,
                line_disc_amt,
                tv_total,
                valid_subscription_plan_type
            )
        }

        btn_subscribe_now.setOnClickListener {
            // An empty amount means no price was loaded, and only the generic error toast appears.
            if (amount != ""){
                try {
                   // Any exception from dismissing the dialog is ignored, so the payment step
                   // still runs.
                   alertdialogCardDetail.dismiss()
                }catch (e: Exception){

                }
                // Currency code "1" when the symbol contains ₪, otherwise "2".
                var currency = "2"

                if (monthlysymbol.contains("₪")){
                    currency = "1"
                }

                // Positive amounts go to the gateway. For example, monthly "10" sends sum,
                // recur_payments, fpay and spay as "10", and recur_transaction and npay as "4".
                // The result returns to onActivityResult under PAYMENT_DONE_OR_NOT.
                if (amount.toDouble() > 0){
                    val details = Intent(this, TranzilaPaymentGateway::class.java)
                    details.putExtra(
                                "sum", amount
                            )
                    details.putExtra(
                                "currency", currency
                            )

                    details.putExtra(
                                "recur_transaction", recure_transaction.toString()
                            )
                    details.putExtra(
                                "recur_payments", amount.toString()
                            )
                    details.putExtra(
                                "npay", recure_transaction.toString()
                            )

                    details.putExtra(
                                "fpay", amount.toString()
                            )
                    details.putExtra(
                                "spay", amount.toString()
                            )
                    details.putExtra(
                                "phone", phone.toString()
                            )

                    details.putExtra(
                                "contact", contact.toString()
                            )

                    // The email is read from the profile label that getUserData filled in.
                    details.putExtra(
                                "email",findViewById<TextView>(R.id.et_profile_email).text.toString()
                            )
                    startActivityForResult(
                                details,
                                PAYMENT_DONE_OR_NOT
                            )

                }else {
                    // An amount of zero or less, such as after a promo set it to "0", skips the
                    // gateway. It is treated as a success at once.
                    commonUtils.CreateAlertDailog(this, getString(R.string.success_subscription))

                    // The first argument is amount followed by the currency code. For example, "0"
                    // and "2" give "02".
                    saveTransaction(
                        amount + currency, amount,
                        currency,
                        promoID.toString(),
                        subsribePeriod
                    )
                    findViewById<TextView>(R.id.tv_subscription).text =
                        getString(R.string.pro_version)
                    findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = false
                    findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(resources.getColor(R.color.colorGray))
                }
            }else{
                Toast.makeText(this@ProfileActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Starting state: plan price and total as amount plus symbol, such as "10$", with no
        // discount row and no Remove button.
        tv_subscription_amt.text = amount +""+monthlysymbol
        tv_total.text = amount+""+monthlysymbol+""
        line_disc_amt.visibility = View.GONE
        tv_remove.visibility = View.GONE
        // Restores the plan price and clears promoID. planType and recure_transaction keep
        // whatever getPromoCode set.
        tv_remove.setOnClickListener {
            tv_remove.visibility = View.GONE
            tv_apply.visibility = View.VISIBLE
            amount = planAmount
            promoID = 0
            tv_subscription_amt.text = amount +""+monthlysymbol
            tv_total.text = amount +""+monthlysymbol
        }
        alertdialogCardDetail.show()
    }

    /**
     * Checks the network before showing the loader, so offline taps never show it.
     */
    private fun getPackageDetail() {
        val response = Gson().fromJson(
            sharedPref.getDataFromPref(Conts.LONGINRESPONSE),
            LoginResponse::class.java
        )
        if (commonUtils.isNetworkAvailable()) {
            dialog.show()
            sbAppInterface.getPackageDetail(
                response.loginModel.token,
                response.loginModel.id
            )
                .enqueue(object : Callback<PackageDetail> {

                    override fun onResponse(
                        call: Call<PackageDetail>,
                        response: Response<PackageDetail>
                    ) {
                        // The loader is dismissed only inside this branch.
                        if (response.isSuccessful && response.body() != null) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            if (response.body()!!.status) {

                                // Only the monthly fields are cleared here; the yearly ones were
                                // cleared by the subscribe tap.
                                monthyPrice = ""
                                monthlysymbol = ""
                                var data = response.body()!!.data
                                // Language "iw" reads the ILS entries, and any other language
                                // reads the dollar entries. If a title appears more than once, the
                                // last match wins.
                                for (i in data.indices) {
                                    if ((sharedPref.getDataFromPref(Conts.USER_LANGUAGE) == "iw")) {
                                        if (data.get(i).title == "Monthly_price_for_ils") {
                                            monthyPrice = data.get(i).value
                                            monthlysymbol = data.get(i).currency_symbol

                                        }
                                        if (data.get(i).title == "Annual_price_for_ils") {
                                            yearlyPrice = data.get(i).value
                                            yearlysymbol = data.get(i).currency_symbol

                                        }

                                    } else {
                                        if (data.get(i).title == "Monthly_price_for_dolar") {
                                            monthyPrice = data.get(i).value
                                            monthlysymbol = data.get(i).currency_symbol

                                        }
                                        if (data.get(i).title == "Annual_price_for_dolar") {
                                            yearlyPrice = data.get(i).value
                                            yearlysymbol = data.get(i).currency_symbol

                                        }
                                    }
                                }
                                // Opens the plan chooser even when no price matched. An empty
                                // price is then caught when a plan is picked.
                                showSubscribeDialog()

                            } else {
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                // A false status with a non-empty message logs the user out and
                                // shows that message.
                                if (response.body()!!.message != "") {
                                    commonUtils.Logout(this@ProfileActivity, this@ProfileActivity)
                                    Toast.makeText(
                                        this@ProfileActivity,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }

                    // Transport errors dismiss the loader and show the generic error.
                    override fun onFailure(call: Call<PackageDetail>, t: Throwable) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        } else {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches every promo code for the current planType and matches the typed text locally, by
     * exact and case-sensitive equality. The first match sets promoID, the discount text and the
     * plan settings.
     */
    private fun getPromoCode(
        promoCode: String,
        tv_amount: TextView,
        line_disc_per: LinearLayout,
        tv_disc_amt: TextView,
        line_disc_amt: LinearLayout,
        tv_total: TextView,
        valid_subscription_plan_type: Int
    ) {
        // Stays empty when no code matches.
        var disc = ""
        val response = Gson().fromJson(sharedPref.getDataFromPref(Conts.LONGINRESPONSE), LoginResponse::class.java)
        if (commonUtils.isNetworkAvailable()) {
            dialog.show()
            sbAppInterface.getPromoCodeList(
                response.loginModel.token,
                response.loginModel.id,
                planType
            )
                .enqueue(object : Callback<PromoCode> {
                    override fun onResponse(call: Call<PromoCode>, response: Response<PromoCode>) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.status) {
                                var data = response.body()!!.data


                                for (i in data.indices) {
                                    // Under "iw" the ILS discount is used, otherwise the dollar
                                    // discount.
                                    if ((sharedPref.getDataFromPref(Conts.USER_LANGUAGE) == "iw")) {
                                        if (data.get(i).couponCode == promoCode) {
                                            promoID = data.get(i).id
                                            disc = data.get(i).discount_in_ils

                                            // A code whose plan type is 0 switches to yearly
                                            // settings (recurrence 7, planType 0); any other plan
                                            // type switches to monthly settings (4, 1).
                                            if (data.get(i).valid_subscription_plan_type == 0) {
                                                recure_transaction = 7
                                                planType = 0
                                            } else {
                                                recure_transaction = 4
                                                planType = 1
                                            }
                                            break
                                        }
                                    } else {
                                        if (data.get(i).couponCode == promoCode) {
                                            promoID = data.get(i).id
                                            disc = data.get(i).discount_in_dolar
                                            if (data.get(i).valid_subscription_plan_type == 0) {
                                                recure_transaction = 7
                                                planType = 0
                                            } else {
                                                recure_transaction = 4
                                                planType = 1
                                            }

                                            break
                                        }
                                    }

                                }


                                // A match whose id is 0 is treated the same as no match.
                                if (promoID != 0) {
                                    getPromoCodeStatus(
                                        promoID,
                                        disc, tv_amount,
                                        line_disc_per,
                                        tv_disc_amt,
                                        line_disc_amt,
                                        tv_total,
                                        valid_subscription_plan_type
                                    )

                                } else {
                                    // No match: shows Apply again, hides the discount rows and
                                    // resets the labels to the current amount.
                                    dialogView.findViewById<TextView>(R.id.tv_remove).visibility =
                                        View.GONE
                                    dialogView.findViewById<TextView>(R.id.tv_apply).visibility =
                                        View.VISIBLE
                                    line_disc_per.visibility = View.GONE
                                    line_disc_amt.visibility = View.GONE
                                    tv_amount.text = amount + monthlysymbol
                                    tv_disc_amt.text = "-"
                                    tv_total.text = amount + monthlysymbol
                                    Toast.makeText(
                                        this@ProfileActivity,
                                        getString(R.string.promo_code_invalid),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                if (response.body()!!.message != "") {
                                    // Only this exact message logs the user out; other messages
                                    // are just shown.
                                    if (response.body()!!.message == "Invalid authentication token"){
                                        commonUtils.Logout(this@ProfileActivity, this@ProfileActivity)
                                    }
                                    Toast.makeText(
                                        this@ProfileActivity,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        }
                    }

                    // Transport errors dismiss the loader and show the generic error.
                    override fun onFailure(call: Call<PromoCode>, t: Throwable) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        } else {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the server whether promo id promoCode may be used. On success, the discount text from
     * getPromoCode becomes the new price.
     */
    private fun getPromoCodeStatus(
        promoCode: Int,
        disc: String,
        tv_amount: TextView,
        line_disc_per: LinearLayout,
        tv_disc_amt: TextView,
        line_disc_amt: LinearLayout,
        tv_total: TextView,
        valid_subscription_plan_type: Int
    ) {
        val response = Gson().fromJson(
            sharedPref.getDataFromPref(Conts.LONGINRESPONSE),
            LoginResponse::class.java
        )
        if (commonUtils.isNetworkAvailable()) {
            dialog.show()
            sbAppInterface.getValidePromoCodeStatus(
                response.loginModel.token,
                response.loginModel.id,
                promoCode
            )
                .enqueue(object : Callback<PromocodeStatus> {
                    override fun onResponse(
                        call: Call<PromocodeStatus>,
                        response: Response<PromocodeStatus>
                    ) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.status) {
                                // Swaps Apply for Remove through dialogView, so the card dialog
                                // must still be the one inflated last.
                                dialogView.findViewById<TextView>(R.id.tv_remove).visibility =
                                    View.VISIBLE
                                dialogView.findViewById<TextView>(R.id.tv_apply).visibility =
                                    View.GONE
                                line_disc_amt.visibility = View.GONE
                                // disc replaces the price; it is not subtracted. For example, plan
                                // "10" with disc "7" makes amount "7", and all three labels show
                                // "7$".
                                amount = disc
                                tv_disc_amt.text = disc + monthlysymbol
                                tv_amount.text = disc + monthlysymbol
                                tv_total.text = disc + monthlysymbol
                            } else {
                                // This checks the HTTP reason phrase, and the toast then shows the
                                // body's message. An empty reason phrase suppresses the toast,
                                // even on the logout path.
                                if (response.message().isNotEmpty()) {
                                    if (response.body()!!.message == "Invalid authentication token"){
                                        commonUtils.Logout(this@ProfileActivity, this@ProfileActivity)
                                    }
                                    Toast.makeText(
                                        this@ProfileActivity,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        }
                    }

                    // Transport errors dismiss the loader and show the generic error.
                    override fun onFailure(call: Call<PromocodeStatus>, t: Throwable) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        } else {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the purchase record: index, amount, currency code, coupon id and period. A successful
     * reply is silent.
     */
    private fun saveTransaction(
        index: String,
        amt: String,
        currency: String,
        couponId: String,
        packageType: Int
    ) {
        val response = Gson().fromJson(sharedPref.getDataFromPref(Conts.LONGINRESPONSE), LoginResponse::class.java)
        if (commonUtils.isNetworkAvailable()) {
            dialog.show()
            sbAppInterface.SaveTransaction(
                response.loginModel.token,
                response.loginModel.id,
                index, amt, currency, couponId, packageType
            )
                .enqueue(object : Callback<SaveTransaction> {
                    override fun onResponse(
                        call: Call<SaveTransaction>,
                        response: Response<SaveTransaction>
                    ) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        if (response.isSuccessful && response.body() != null) {
                            // A false status with a non-empty message logs the user out and shows
                            // that message.
                            if (!response.body()!!.status) {
                                if (response.body()!!.message != "") {
                                    commonUtils.Logout(this@ProfileActivity, this@ProfileActivity)
                                    Toast.makeText(
                                        this@ProfileActivity,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }

                    // Transport errors dismiss the loader and show the generic error.
                    override fun onFailure(call: Call<SaveTransaction>, t: Throwable) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(
                            this@ProfileActivity,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        } else {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any exception from the superclass call is ignored, and only results for PAYMENT_DONE_OR_NOT
     * are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        }catch (e: Exception){

        }
        if (requestCode == PAYMENT_DONE_OR_NOT) {
            try {
                // Null data throws here and is caught below, so a cancelled gateway shows the
                // payment-not-done alert.
                val safeIntent: Intent = data!!
                val result: String? =  safeIntent.getStringExtra(
                    "responseCode")

                // Only a responseCode extra exactly equal to "0000" counts as a completed payment.
                if (result == "0000") {
                    commonUtils.CreateAlertDailog(this, getString(R.string.success_subscription))

                    // Uses the same currency rule as the subscribe button. For example, amount
                    // "10" with "$" sends index "102".
                    val currency = if (monthlysymbol.contains("₪")) "1" else "2"
                    saveTransaction(
                        amount + currency, amount,
                        currency,
                        promoID.toString(),
                        subsribePeriod
                    )
                    findViewById<TextView>(R.id.tv_subscription).text =
                        getString(R.string.pro_version)
                    findViewById<TextView>(R.id.tv_subscribe_now).isEnabled = false
                    findViewById<TextView>(R.id.tv_subscribe_now).setTextColor(resources.getColor(R.color.colorGray))
                    // The receipt mail is requested only after a successful payment, with the
                    // amount that was charged.
                    callSuccessAPIForTheMail(amount)
                } else {
                    commonUtils.CreateAlertDailog(this,getString(R.string.payment_not_done))
                }
            } catch (e: Exception) {
                commonUtils.CreateAlertDailog(this,getString(R.string.payment_not_done))
            }
        }
    }

    /**
     * Requests the receipt mail. The language "iw" is sent as "il" in any letter case, and other
     * languages are sent as stored. The plan text follows subsribePeriod. Name, email and phone
     * come from the cached LONGINRESPONSE, which getUserData last overwrote.
     */
    private fun callSuccessAPIForTheMail(amount: String) {
        val response = Gson().fromJson(
            sharedPref.getDataFromPref(Conts.LONGINRESPONSE),
            LoginResponse::class.java
        )
        val userLanguage = sharedPref.getDataFromPref(Conts.USER_LANGUAGE)
        val language = if (userLanguage.lowercase() == "iw") "il" else userLanguage
        ApiClient.tranzilaReceipt.backendCreate(
            amount,
            2,
            1,
            language,
            7,
            if (subsribePeriod == 0) "monthly" else "yearly",
            response.loginModel.email,
            response.loginModel.mobileNo,
            response.loginModel.firstname + " " + response.loginModel.lastname,
            "ValnoVo",
            sharedPref.getDataFromPref(Conts.KEY_COUNTRY),
            sharedPref.getDataFromPref(Conts.KEY_COUNTRY_MOBILE_CODE)
        ).enqueue(object : Callback<String> {
            // This call does not show the loader; a loader still open from an earlier request is
            // dismissed here. Only an unsuccessful HTTP reply shows a message.
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (!response.isSuccessful) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Shows the throwable's own message, not the generic error text.
            override fun onFailure(call: Call<String>, t: Throwable) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                Toast.makeText(
                    applicationContext,
                    t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
