/*
 * Collects a phone number, checks it on every keystroke, and on send posts the selected country
 * code and the number to verifyMobile. A loader dialog is shown before the request and dismissed
 * on each outcome: offline, failure, HTTP error, or a parsed reply. Only a successful reply whose
 * status is true opens VerificationActivity, carrying the number and country codes, and closes
 * this screen. Otherwise a toast shows either the server's message or a generic error.
 */
package com.valnovo.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.forgot.Forgot
import com.valnovo.model.forgot.ForgotModel
import com.google.android.material.textfield.TextInputLayout
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotActivity : BaseActivity() {

    /**
     * Created once in onCreate and then shared by verifyMobileNumber and its callbacks; because it
     * is lateinit, onCreate must run before any request is sent.
     */
    lateinit var dialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot)


        // A stored language preference wins; an empty stored value falls back to "en".
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {

            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)

        } else {

            commonUtils.setLocale("en", this, false)

        }
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        dialog = commonUtils.createCustomLoader(this, false)

        // Verify Mobile Number Methods-------------*/
        val edPhone = findViewById<EditText>(R.id.ed_forgotmobile_number);
        edPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Re-runs checkPhone on every text change so the input layout's state follows the
                // typed text; the returned result is ignored here.
                validation.checkPhone(findViewById<EditText>(R.id.ed_forgotmobile_number), findViewById<TextInputLayout>(R.id.tv_input_forgotmobilrnumber), this@ForgotActivity)

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(R.id.img_back1).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btn_sent).setOnClickListener {
            val phoneNumber = edPhone.text.toString()
            // The same check gates the request, so a number is only sent when checkPhone returns
            // true at the moment of the click.
            if (validation.checkPhone(findViewById<EditText>(R.id.ed_forgotmobile_number), findViewById<TextInputLayout>(R.id.tv_input_forgotmobilrnumber), this@ForgotActivity)) {
                verifyMobileNumber(phoneNumber)
            }

        }

    }


    /**
     * Builds the request body from the picker and the given number and sends it asynchronously;
     * with no network it returns after dismissing the loader and showing a short toast.
     */
    private fun verifyMobileNumber(mobNum: String) {
        dialog.show()
        if (commonUtils.isNetworkAvailable()) {

            // Code and number are joined by one space, so code 44 and number 12345 become "44
            // 12345".
            val forgot = Forgot(
                    findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode + " " + mobNum
            )
            sbAppInterface.verifyMobile(forgot).enqueue(object : Callback<ForgotModel> {
                override fun onFailure(call: Call<ForgotModel>, t: Throwable) {
                    // The guard means dismiss is only called on a dialog that is still visible.
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(this@ForgotActivity, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<ForgotModel>, response: Response<ForgotModel>) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        Log.i("Result", "User submitted to API." + response.body()!!)


                        // A true status advances to verification; a false status shows the
                        // server's own message and keeps the user here.
                        if (response.body()!!.status!!) {

                            // The number is passed without its country code; the code goes
                            // separately, both bare and with its plus sign.
                            intent = Intent(this@ForgotActivity, VerificationActivity::class.java)
                            intent.putExtra(
                                    Conts.MOBILE,
                                    mobNum
                            )
                            intent.putExtra(Conts.TOKEN, 1)
                            intent.putExtra(
                                    Conts.COUNTRYCODE,
                                    findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
                            )
                            intent.putExtra(
                                    Conts.COUNTRYCODEWITHPLUS,
                                    findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus.toString()
                            )
                            startActivity(intent)
                            // Finishing removes this screen, so going back from verification does
                            // not return here.
                            finish()
                        } else if (!response.body()!!.status!!) {
                            Toast.makeText(this@ForgotActivity, response.body()!!.message, Toast.LENGTH_LONG).show()
                        }

                    } else {
                        Toast.makeText(this@ForgotActivity, R.string.something_went_wrong, Toast.LENGTH_LONG).show()
                    }
                }

            })
        } else {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }


    }
}
