/*
 * Collects a new user's name, mobile number, email and password, validates each field as it is
 * typed and again on submit, then asks the server to check the mobile number before moving on to
 * verification. onCreate sets the language, masks the password fields, prefills names and email
 * from any extras, then wires the listeners through ClickListner. The register button runs every
 * validation in turn and, only if all pass, calls verifyMobileNumber. That method shows the
 * loader, saves the chosen country to preferences and sends the number. A false status in the
 * reply opens VerificationActivity with the form values; any other outcome ends in a toast.
 */
package com.valnovo.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import com.valnovo.BaseActivity
import com.valnovo.MultiTextWatcher
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.forgot.Forgot
import com.valnovo.model.forgot.ForgotModel
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Uses commonUtils, sharedPref, validation and sbAppInterface without declaring them in this
 * class.
 */
class RegisterActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so it must be set before verifyMobileNumber can show or dismiss it.
     */
    lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        dialog = commonUtils.createCustomLoader(this, false)

        // Resets this flag to false every time the registration screen is created.
        sharedPref.setBoolean(Conts.ISPURCHASEDIALOGSHOWN,false)

        // Uses the stored language when one is saved; an empty value falls back to "en".
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else
            commonUtils.setLocale("en", this, false)

        window!!.setBackgroundDrawableResource(R.drawable.bg_img)
        // The input type picks a text keyboard with the password variation, while the
        // transformation method below masks the characters on screen.
        ed_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        ed_confirm_password.inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        ed_password!!.transformationMethod = PasswordTransformationMethod()
        ed_confirm_password!!.transformationMethod = PasswordTransformationMethod()

        // A social sign-in passes fname, lname and email to prefill the form; the Register link
        // passes no extras.
        val bundle = intent.extras
        val socialFname = bundle?.getString("fname")
        val socialLname = bundle?.getString("lname")
        val socialemail = bundle?.getString("email")
        ed_first_name.setText(socialFname)
        ed_lastname.setText(socialLname)
        ed_emailid.setText(socialemail)

        // Runs after the prefill above, so the setText calls happen before any watcher exists and
        // do not trigger validation messages.
        ClickListner()
    }

    fun ClickListner() {
        // A single callback serves all six fields and receives the EditText that changed, so each
        // branch below validates only that field.
        MultiTextWatcher()
            .registerEditText(ed_first_name)
            .registerEditText(ed_lastname)
            .registerEditText(ed_mobile_no)
            .registerEditText(ed_emailid)
            .registerEditText(ed_password)
            .registerEditText(ed_confirm_password)
            .setCallback(object : MultiTextWatcher.TextWatcherWithInstance {
                // Nothing is done before or after a change; all live validation happens in
                // onTextChanged.
                override fun beforeTextChanged(
                    editText: EditText,
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                override fun onTextChanged(
                    editText: EditText,
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    if (editText == ed_first_name) {
                        validation.checkFirstName(ed_first_name, tv_input_firstname, this@RegisterActivity)
                    }

                    if (editText == ed_lastname) {
                        validation.checkLastName(ed_lastname, tv_input_lastname, this@RegisterActivity)
                    }

                    if (editText == ed_mobile_no) {
                        validation.checkPhone(ed_mobile_no, tv_input_mobileno, this@RegisterActivity)
                    }

                    if (editText == ed_emailid) {
                        validation.checkEmail(ed_emailid, tv_input_email, this@RegisterActivity)
                    }

                    if (editText == ed_password) {

                        validation.checkPassword(ed_password, tv_input_password, "pass", this@RegisterActivity)
                    }

                    // Confirmation is checked against the current password field, so it is only
                    // rechecked when the confirmation itself is edited.
                    if (editText == ed_confirm_password) {
                        validation.checkConfirmPassword(
                            ed_confirm_password,
                            tv_input_conpass,
                            ed_password,
                            tv_input_password,
                            this@RegisterActivity
                        )
                    }
                }

                override fun afterTextChanged(editText: EditText, editable: Editable) {

                }
            })

        // The checks are nested, so evaluation stops at the first field that fails and the later
        // fields are not rechecked on this tap.
        btn_register.setOnClickListener {

            // Read before the checks and passed on, so verifyMobileNumber gets the number as it
            // was when the button was tapped.
            val mobile_txt = ed_mobile_no.text.toString()
            if (validation.checkFirstName(ed_first_name, tv_input_firstname, this)) {
                if (validation.checkLastName(ed_lastname, tv_input_lastname, this)) {
                    if (validation!!.checkPhone(ed_mobile_no, tv_input_mobileno, this)!!) {
                        if (validation.checkEmail(ed_emailid, tv_input_email, this)) {
                            if (validation.checkPassword(ed_password, tv_input_password, "pass", this)!!) {
                                if (validation.checkConfirmPassword(
                                        ed_confirm_password,
                                        tv_input_conpass,
                                        ed_password,
                                        tv_input_password,
                                        this
                                    )
                                ) {
                                    verifyMobileNumber(mobile_txt)

                                }
                            }
                        }
                    }
                }
            }
        }


        // Goes back through the back action rather than starting a new screen.
        tv_loginlink!!.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Reads every form value into locals before the request, so the callback forwards what was
     * submitted even if the fields are edited while the call is running.
     */
    private fun verifyMobileNumber(mobNum: String) {
        val countryCode = ccp_registration.selectedCountryCode.toString()
        val countryCodeWithPlus = ccp_registration.selectedCountryCodeWithPlus.toString()
        val fName = ed_first_name.text.toString()
        val lName = ed_lastname.text.toString()
        val email = ed_emailid.text.toString()
        val pass = ed_password.text.toString()
        val connPass = ed_confirm_password.text.toString()

        // Shown before the network check; each branch below, including the offline one, dismisses
        // it again.
        dialog.show()

        Log.e("REGISTRATION", "${countryCode}  $mobNum")

        if (commonUtils.isNetworkAvailable()) {
            // The request body joins the selected country code and the number with one space, for
            // example 44 and 7700900123 become "44 7700900123".
            val forgot = Forgot(ccp_registration.selectedCountryCode + " " + mobNum)
            // The country name code, name and calling code are saved before the call is sent, so
            // they are kept whatever the server replies.
            sharedPref.setDataInPref(Conts.KEY_COUNTRY_CODE, ccp_registration.selectedCountryNameCode)
            sharedPref.setDataInPref(Conts.KEY_COUNTRY, ccp_registration.selectedCountryName)
            sharedPref.setDataInPref(Conts.KEY_COUNTRY_MOBILE_CODE, ccp_registration.selectedCountryCode)
            sbAppInterface.verifyMobile(forgot).enqueue(
                object : Callback<ForgotModel> {
                    // The loader is closed first so it never stays up after any reply.
                    override fun onResponse(call: Call<ForgotModel>, response: Response<ForgotModel>) {
                        if (dialog.isShowing)
                            dialog.dismiss()

                        if (response.isSuccessful) {
                            Log.i("Result", "User submitted to API." + response.body()!!)
                            // Only a false status leads on to verification; a true status shows
                            // the server's message instead.
                            if (!response.body()!!.status!!) {
                                //opening verification screen
                                val newIntent = Intent(this@RegisterActivity, VerificationActivity::class.java)
                                newIntent.putExtra(Conts.COUNTRYCODE,countryCode)
                                newIntent.putExtra(Conts.COUNTRYCODEWITHPLUS,countryCodeWithPlus)
                                newIntent.putExtra(Conts.MOBILE, mobNum)
                                newIntent.putExtra(Conts.FIRST_NAME, fName)
                                newIntent.putExtra(Conts.LAST_NAME, lName)
                                newIntent.putExtra(Conts.EMAIL, email)
                                newIntent.putExtra(Conts.PASSWORD, pass)
                                newIntent.putExtra(Conts.TOKEN, 0)
                                newIntent.putExtra(Conts.CONFIRMPASS, connPass)
                                startActivity(newIntent)
                            } else {
                                val loginErrorMsg: String? = response.body()!!.message
                                Toast.makeText(this@RegisterActivity, loginErrorMsg, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // A non-successful HTTP response shows the generic error rather than
                            // any server message.
                            Toast.makeText(this@RegisterActivity, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                        }
                    }

                    // Network or parsing failures close the loader, log the throwable's message
                    // and show the generic error.
                    override fun onFailure(call: Call<ForgotModel>, t: Throwable) {
                        if (dialog.isShowing)
                            dialog.dismiss()

                        Log.e("Result", getString(R.string.something_went_wrong) + t.message)
                        Toast.makeText(this@RegisterActivity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                })

        }else{
            // With no connection no request is made, so the loader shown above is closed here.
            if (dialog.isShowing)
                dialog.dismiss()

            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

}
