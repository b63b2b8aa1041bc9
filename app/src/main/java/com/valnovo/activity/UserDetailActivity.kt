/*
 * Shows the user's stored profile in editable fields, validates them as the user types, and sends
 * changes to the server on save. onCreate sets the locale, background and loader dialog, hides the
 * phone row for social logins, then calls initView to fill the fields from the cached profile JSON
 * and ClickListner to wire the listeners. Save runs three checks in order and, if all pass, calls
 * UpdateUserDetail. That method reads the token and id from the cached login JSON, posts the names
 * and email, and closes the screen when the server answers. The loader dialog is shared: created
 * in onCreate, shown when an update starts and dismissed on every outcome path.
 */
package com.valnovo.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts.Companion.ISSOCIALLOGIN
import com.valnovo.common.Conts.Companion.LONGINRESPONSE
import com.valnovo.common.Conts.Companion.PROFILERESPONSE
import com.valnovo.common.Conts.Companion.USER_LANGUAGE
import com.valnovo.model.login.LoginResponse
import com.valnovo.model.userdetail.UserDetailResponse
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_user_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserDetailActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so UpdateUserDetail can only run after onCreate has finished.
     */
    lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail)

        // The stored language is used when present; otherwise the locale falls back to "en".
        if (sharedPref.getDataFromPref(USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(USER_LANGUAGE),this,false)
        } else {
            commonUtils.setLocale("en", this,false)
        }
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        dialog = commonUtils.createCustomLoader(this,false)

        // The phone number is read-only here and UpdateUserDetail never sends it; for social
        // logins it and its label are hidden as well.
        ed_phonenumber.setEnabled(false)
        if (sharedPref.getBoolean(ISSOCIALLOGIN)){
            tv_mobile.visibility = View.GONE
            ed_phonenumber.visibility = View.GONE
        }

        tv_toolbar.setText(getString(R.string.user_detail))

        initView()
        ClickListner()
    }

    fun initView(){
        // Depends on PROFILERESPONSE already holding profile JSON; every field is filled from its
        // userdetailModel.
        val response: UserDetailResponse = Gson().fromJson(sharedPref.getDataFromPref(PROFILERESPONSE), UserDetailResponse::class.java)

        ed_firstname.setText(response.userdetailModel.firstname)
        ed_last_name.setText(response.userdetailModel.lastname)
        ed_phonenumber.setText(response.userdetailModel.mobileNo)
        ed_email.setText(response.userdetailModel.email)
    }

    fun ClickListner(){
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // Only onTextChanged is used, so the error label under the field is refreshed on each
        // keystroke.
        ed_firstname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validation.checkFirstName(ed_firstname,tv_input_first_name,this@UserDetailActivity)
            }
            override fun afterTextChanged(s: Editable?) {

            }

        })

        ed_last_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validation.checkLastName(ed_last_name,tv_input_last_name,this@UserDetailActivity)
            }
            override fun afterTextChanged(s: Editable?) {

            }

        })

        ed_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validation.checkEmail(ed_email,tv_input_email_address,this@UserDetailActivity)
            }
            override fun afterTextChanged(s: Editable?) {

            }

        })


        // The checks are nested, so a later check runs only if the earlier ones pass. For example,
        // with an empty first name and a bad email, one tap refreshes only the first-name error.
        btn_save.setOnClickListener {
            if (validation.checkFirstName(ed_firstname,tv_input_first_name,this@UserDetailActivity)){
                if (validation.checkLastName(ed_last_name,tv_input_last_name,this@UserDetailActivity)){
                    if (validation.checkEmail(ed_email,tv_input_email_address,this@UserDetailActivity)){
                        //Api Call
                        UpdateUserDetail()
                    }
                }
            }


        }

    }

    fun UpdateUserDetail(){
        // Shown before the network check, which is why the offline branch below must dismiss it
        // too.
        dialog.show()
        // The token and user id come from the cached login response, not from the profile
        // response.
        val response: LoginResponse = Gson().fromJson(sharedPref.getDataFromPref(LONGINRESPONSE), LoginResponse::class.java)

        if (commonUtils.isNetworkAvailable()){
            sbAppInterface.updateUserDetail(response.loginModel.token,
                response.loginModel.id,
                ed_firstname.text.toString(),ed_last_name.text.toString(),ed_email.text.toString()
            ).enqueue(object : Callback<UserDetailResponse> {
                override fun onResponse(
                    call: Call<UserDetailResponse>?,
                    response: Response<UserDetailResponse>?
                ) {
                    if (dialog.isShowing) dialog.dismiss()
                    // If the HTTP call is unsuccessful or the body is null, only the dialog is
                    // dismissed; the screen stays open and no message appears.
                    if (response!!.isSuccessful && response.body() != null){
                        if (response.body()!!.status){
                            Toast.makeText(this@UserDetailActivity, response.body()!!.message,Toast.LENGTH_SHORT).show()
                            finish()

                        }else {
                            // When status is false, a non-empty message is shown, after a logout
                            // only for a token error; field errors are still toasted afterwards.
                            if (response.body()!!.message != ""){
                                if (response.body()!!.message == "Invalid authentication token")
                                    commonUtils.Logout(this@UserDetailActivity,this@UserDetailActivity)
                                Toast.makeText(this@UserDetailActivity, response.body()!!.message,Toast.LENGTH_SHORT).show()

                            }
                            // Only the id, firstname and email error lists are read, and the first
                            // entry of each non-empty list is shown as its own toast.
                            if (response.body()!!.error != null){
                                if (response.body()!!.error!!.id != null){
                                    if (response.body()!!.error!!.id!!.isNotEmpty()){
                                        Toast.makeText(this@UserDetailActivity, response.body()!!.error!!.id!![0],Toast.LENGTH_SHORT).show()
                                    }
                                }
                                if (response.body()!!.error!!.firstname != null){
                                    if (response.body()!!.error!!.firstname!!.isNotEmpty()){
                                        Toast.makeText(this@UserDetailActivity, response.body()!!.error!!.firstname!![0],Toast.LENGTH_SHORT).show()
                                    }
                                }
                                if (response.body()!!.error!!.email != null){
                                    if (response.body()!!.error!!.email!!.isNotEmpty()){
                                        Toast.makeText(this@UserDetailActivity, response.body()!!.error!!.email!![0],Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            // The screen also closes after a false status, once any toasts have
                            // been queued.
                            finish()

                        }
                    }
                }

                // On a transport failure the screen stays open with the entered values, so the
                // user can tap save again.
                override fun onFailure(call: Call<UserDetailResponse>, t: Throwable) {
                    if (dialog.isShowing) dialog.dismiss()
                    Toast.makeText(
                        this@UserDetailActivity,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
        }else{
            // No request is made while offline; the fields keep their values.
            if (dialog.isShowing) dialog.dismiss()
            Toast.makeText(this, R.string.internet_connection_error,Toast.LENGTH_SHORT).show()
        }
    }

}
