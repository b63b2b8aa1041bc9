/*
 * Lets a user set a new password for the mobile number and country code carried in the launching
 * intent. Both password fields are checked live as their text changes, and again when the button
 * is tapped. Only when both checks pass and both extras are present does rsetPassword send the
 * request. rsetPassword shows the loader dialog made in onCreate, checks connectivity, then
 * enqueues the call; each callback dismisses the dialog before reporting the result. On a true
 * status the user goes to the login screen and this activity finishes.
 */
package com.valnovo.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.resetpassword.ResetPassword
import com.valnovo.model.resetpassword.ResetPasswordModel
import com.google.android.material.textfield.TextInputLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordActivity : BaseActivity() {

    /**
     * Created in onCreate before any tap can reach rsetPassword, which shows it; the offline
     * branch and both callbacks dismiss it only if it is still showing.
     */
    lateinit var dialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // A stored language wins; an empty stored value falls back to "en".
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }
        dialog = commonUtils.createCustomLoader(this, false)
        findViewById<EditText>(R.id.ed_resetpassword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Reruns the new-password check on each keystroke and discards the result
                    // here; the click handler runs the same check and acts on its result.
                    validation.checkPassword(
                        findViewById(R.id.ed_resetpassword),
                        findViewById<TextInputLayout>(R.id.tv_input_resetpassword),
                        "new",
                        this@ResetPasswordActivity
                    )
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        findViewById<EditText>(R.id.ed_resetconpassword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Also receives the new-password field and its layout, yet it runs only when
                    // the confirmation field changes, so editing the first field alone does not
                    // rerun this check.
                    validation.checkConfirmPassword(
                        findViewById(R.id.ed_resetconpassword),
                        findViewById<TextInputLayout>(R.id.tv_input_resetconnpass),
                        findViewById(R.id.ed_resetpassword),
                        findViewById<TextInputLayout>(R.id.tv_input_resetpassword),
                        this@ResetPasswordActivity
                    )
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        // Either extra may be null; the click handler then sends nothing and shows no message.
        val mobile: String? = intent.getStringExtra(Conts.MOBILE)
        val countryCode: String? = intent.getStringExtra(Conts.COUNTRYCODE)
        findViewById<TextView>(R.id.tv_toolbar).text = getString(R.string.reset_password)

        val et_newpass = findViewById<EditText>(R.id.ed_resetpassword)
        val et_conform_pass = findViewById<EditText>(R.id.ed_resetconpassword)
        findViewById<TextView>(R.id.btn_resetpassword).setOnClickListener {
            // Text is read before validation, so the request carries exactly what the checks just
            // saw.
            val newPass = et_newpass.text.toString()
            val newConPass = et_conform_pass.text.toString()
            // The checks are nested, so the confirmation check runs only once the new password
            // passes.
            if (validation.checkPassword(
                    findViewById(R.id.ed_resetpassword),
                    findViewById(R.id.tv_input_resetpassword),
                    "new",
                    this
                )
            ) {
                if (validation.checkConfirmPassword(
                        findViewById(R.id.ed_resetconpassword),
                        findViewById(R.id.tv_input_resetconnpass),
                        findViewById(R.id.ed_resetpassword),
                        findViewById(R.id.tv_input_resetpassword),
                        this
                    )
                ) {
                    if (countryCode != null && mobile != null) {
                        rsetPassword(newPass, newConPass, mobile, countryCode)
                    }
                }
            }

        }

    }

    private fun rsetPassword(
        newPassword: String,
        confirmPassword: String,
        phoneno: String,
        countrycode: String
    ) {
        // The phone value is the country code, a space, then the number; "+91" and "9876543210"
        // give "+91 9876543210".
        val resetPassword =
            ResetPassword(newPassword, confirmPassword, "$countrycode $phoneno")
        // Shown before the connectivity check, which is why the offline branch must dismiss it
        // too.
        dialog.show()
        if (commonUtils.isNetworkAvailable()) {
            sbAppInterface.resetPassword(resetPassword)
                .enqueue(object : Callback<ResetPasswordModel> {
                    // Transport failures get only the generic message, and the user stays on this
                    // screen to retry.
                    override fun onFailure(call: Call<ResetPasswordModel>, t: Throwable) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(
                            this@ResetPasswordActivity,
                            R.string.something_went_wrong,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onResponse(
                        call: Call<ResetPasswordModel>,
                        response: Response<ResetPasswordModel>
                    ) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // A non-2xx response skips every branch below, so the user sees no message
                        // beyond the loader closing.
                        if (response.isSuccessful) {
                            // A true status means the reset was accepted; false leads to the error
                            // reporting in the else branch.
                            if (response.body()!!.status!!) {
                                Toast.makeText(
                                    this@ResetPasswordActivity,
                                    response.body()!!.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                                // This reassigns the activity's own intent property, and CLEAR_TOP
                                // drops any screens above an existing login screen in the task.
                                intent = Intent(this@ResetPasswordActivity, LoginActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                                finish()
                            } else {
                                // The server message is shown only when present, and it may be
                                // followed by the error toast below.
                                if (response.body()!!.message != null) {
                                    Toast.makeText(
                                        this@ResetPasswordActivity,
                                        response.body()!!.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                if (response.body()!!.getResetErrors() != null) {
                                    if (response.body()!!.getResetErrors()!!.confirmPassword != null) {
                                        // The toast text is the number of entries in the
                                        // confirmPassword error list, not the entries themselves.
                                        Toast.makeText(
                                            this@ResetPasswordActivity,
                                            response.body()!!.getResetErrors()!!.confirmPassword!!.size.toString(),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }

                        }

                    }


                })
        } else {
            // With no network the request is never built into a call, so only the dialog and a
            // message are handled here.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(
                this,
                R.string.internet_connection_error,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
