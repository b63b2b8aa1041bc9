/*
 * Lets a logged-in user change their password. Three masked fields are checked as the user types,
 * and checked again when Save is pressed. The request is sent only when the old, new and confirm
 * checks all pass, and it carries the token and user id from the stored login response. On success
 * the reply's message is shown and the screen closes; otherwise its message and first field errors
 * appear as toasts. The loader dialog is shown before every attempt and dismissed on each outcome.
 */
package com.valnovo.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import com.valnovo.BaseActivity
import com.valnovo.MultiTextWatcher
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.changepass.ChangePassResponse
import com.valnovo.model.login.LoginResponse
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {
    /**
     * Set in onCreate; ChangePass shows and dismisses it, so ChangePass must not run before
     * onCreate.
     */
    lateinit var dialog : Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Uses the saved language when its stored string is non-empty, and falls back to "en"
        // otherwise.
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).length != 0) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        dialog = commonUtils.createCustomLoader(this,false)
        findViewById<EditText>(R.id.ed_oldpassword).transformationMethod =
                PasswordTransformationMethod()

        findViewById<EditText>(R.id.ed_conpassword).transformationMethod =
                PasswordTransformationMethod()
        findViewById<EditText>(R.id.ed_newpassword).transformationMethod =
                PasswordTransformationMethod()
        findViewById<TextView>(R.id.tv_toolbar).text=getString(R.string.change_password)
        // Called after setContentView, because every listener finds its views by id in this
        // layout.
        ClickListner()
    }
    fun ClickListner(){
        // One watcher is shared by all three fields, and the callback receives the field that
        // changed. onTextChanged compares that field against each view to choose which check to
        // rerun.
        MultiTextWatcher()
            .registerEditText(findViewById<EditText>(R.id.ed_oldpassword))
            .registerEditText(findViewById<EditText>(R.id.ed_conpassword))
            .registerEditText(findViewById<EditText>(R.id.ed_newpassword))
            .setCallback(object:MultiTextWatcher.TextWatcherWithInstance{
                override fun beforeTextChanged(editText: EditText, s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(editText: EditText, s: CharSequence, start: Int, before: Int, count: Int) {
                    if (editText==findViewById<EditText>(R.id.ed_oldpassword)){
                        validation.checkPassword(findViewById<EditText>(R.id.ed_oldpassword),findViewById<TextInputLayout>(R.id.tv_input_old_pass),"old",this@ChangePasswordActivity)
                    }
                    if (editText==findViewById<EditText>(R.id.ed_newpassword)){
                        validation.checkPassword(findViewById<EditText>(R.id.ed_newpassword),findViewById<TextInputLayout>(R.id.tv_input_new_pass),"new",this@ChangePasswordActivity)
                    }
                    if (editText==findViewById<EditText>(R.id.ed_conpassword)){
                        // The confirm check also receives the new-password field and its layout,
                        // so it can compare the two entries.
                        validation.checkConfirmPassword(findViewById<EditText>(R.id.ed_conpassword),findViewById<TextInputLayout>(R.id.tv_input_confirm_pass),findViewById(R.id.ed_newpassword),findViewById<TextInputLayout>(R.id.tv_input_new_pass),this@ChangePasswordActivity)
                    }
                }

                override fun afterTextChanged(editText: EditText, editable: Editable) {

                }

            })
        
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btn_savepassword).setOnClickListener {
            // Same checks as the live watcher, in the order old, new, confirm. The nesting stops
            // at the first failure, so later fields are not rechecked until the earlier ones pass.
            if (validation.checkPassword(findViewById<EditText>(R.id.ed_oldpassword),findViewById<TextInputLayout>(R.id.tv_input_old_pass),"old",this)) {
                if (validation.checkPassword(findViewById<EditText>(R.id.ed_newpassword),findViewById<TextInputLayout>(R.id.tv_input_new_pass),"new",this)) {
                    if(validation.checkConfirmPassword(findViewById<EditText>(R.id.ed_conpassword),findViewById<TextInputLayout>(R.id.tv_input_confirm_pass),findViewById<EditText>(R.id.ed_newpassword),findViewById<TextInputLayout>(R.id.tv_input_new_pass),this)){
                        // The confirmation is sent too, and the server can reject it on its own
                        // through error.confirm_password.
                        ChangePass(findViewById<EditText>(R.id.ed_oldpassword).text.toString(),findViewById<EditText>(R.id.ed_newpassword).text.toString(),findViewById<EditText>(R.id.ed_conpassword).text.toString())

                    }
                }
            }
        }
    }

    fun ChangePass(old_pass:String,new_pass:String,conf_pass:String){
        // Shown before the network check, so the offline branch below must dismiss it.
        dialog.show()
        if (commonUtils.isNetworkAvailable()){
            // The token and user id come from the login response JSON kept in preferences.
            val loginResponse:LoginResponse=Gson().fromJson(sharedPref.getDataFromPref(Conts.LONGINRESPONSE),LoginResponse::class.java)
            sbAppInterface.ChangePass(loginResponse.loginModel.token,loginResponse.loginModel.id,old_pass,new_pass,conf_pass).enqueue(object:
                Callback<ChangePassResponse>{
                override fun onFailure(call: Call<ChangePassResponse>, t: Throwable) {
                    if (dialog.isShowing){
                        dialog.dismiss()
                    }
                    Toast.makeText(this@ChangePasswordActivity, R.string.something_went_wrong,Toast.LENGTH_LONG).show()
                }

                // The loader is dismissed first. A non-successful HTTP response then shows nothing
                // further.
                override fun onResponse(call: Call<ChangePassResponse>, response: Response<ChangePassResponse>) {
                    if (dialog.isShowing){
                        dialog.dismiss()
                    }
                    if (response.isSuccessful){
                        // Assumes a successful response always has a body; this local hides the
                        // outer response.
                        val response=response.body()!!
                        if (response.status){
                            Toast.makeText(this@ChangePasswordActivity, response.message, Toast.LENGTH_LONG).show()
                            // The screen closes only when status is true; on any failure the user
                            // stays to correct the fields.
                            finish()
                        }else{
                            // A failed status shows its message; only a token error logs the
                            // user out first.
                            if (response.message!=null){
                                // An exact string match; any other wording only shows the toast
                                // without logging out.
                                if (response.message == "Invalid authentication token")
                                    commonUtils.Logout(this@ChangePasswordActivity,this@ChangePasswordActivity)
                                Toast.makeText(this@ChangePasswordActivity, response.message, Toast.LENGTH_LONG).show()
                            }
                            // Only the first message of each error list is shown, as short toasts
                            // in the order id, confirm_password, new_password. Several toasts may
                            // queue up.
                            if (response.error!=null){
                                if (response.error!!.id!=null){
                                    if (response.error!!.id!!.isNotEmpty()){
                                        Toast.makeText(this@ChangePasswordActivity,response.error!!.id!![0],Toast.LENGTH_SHORT).show()
                                    }
                                }
                                if (response.error!!.confirm_password!=null){
                                    if (response.error!!.confirm_password!!.isNotEmpty()){
                                        Toast.makeText(this@ChangePasswordActivity,response.error!!.confirm_password!![0],Toast.LENGTH_SHORT).show()
                                    }
                                }
                                if (response.error!!.new_password!=null){
                                    if (response.error!!.new_password!!.isNotEmpty()){
                                        Toast.makeText(this@ChangePasswordActivity,response.error!!.new_password!![0],Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }

                        }
                    }

                }

            })
        }else{
            // With no network, no request is made; the loader is hidden and an error toast is
            // shown.
            if (dialog.isShowing){
                dialog.dismiss()
            }
            Toast.makeText(this,R.string.internet_connection_error,Toast.LENGTH_SHORT).show()
        }

    }
}
