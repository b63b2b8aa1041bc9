/*
 * Verifies a phone number with a Firebase SMS one-time code, then either registers the user with
 * the backend or opens the password reset screen. onCreate reads the signup details and a mode
 * flag from the intent and requests a code at once, and mCallbacks stores the verification id and
 * resend token that Firebase returns. Submit turns the typed code and that id into a credential,
 * and SigninWithPhone signs in with it. On success, token 0 calls sendPost to register, and token
 * 1 moves to ResetPasswordActivity. btn_submit is disabled while a sign-in runs and is turned back
 * on by each outcome, so every new exit path must re-enable it.
 */
package com.valnovo.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.login.LoginResponse
import com.valnovo.model.register.Registration
import com.facebook.login.LoginManager
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_verification.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("CheckResult", "HardwareIds", "SetTextI18n")
class VerificationActivity : BaseActivity(){

    /**
     * Filled from intent extras in onCreate; each stays null if the caller left its extra out.
     */
    var countrycode: String? = null
    var countrycodewithplus: String? = null
    var fname: String? = null
    var lname: String? = null
    var num: String? = null
    var email: String? = null
    var pass: String? = null
    var connpass: String? = null
    /**
     * Mode flag read in onCreate, defaulting to 0 when the extra is absent; SigninWithPhone
     * registers on 0 and goes to password reset on 1, and does neither for any other value.
     */
    var token: Int? = 0
    var device_id: Int? = token
    private var mAuth: FirebaseAuth? = null
    /**
     * Created in onCreate before any request, so sendVerificationCode and sendPost can show or
     * dismiss it without checks.
     */
    lateinit var dialog: Dialog
    var sharedPreference: SharedPreferences? = null

    /**
     * Set only by mCallbacks.onCodeSent; while it is non-null, sendVerificationCode asks Firebase
     * to force a fresh SMS instead of starting a new flow.
     */
    private var mResendToken: ForceResendingToken? = null
    /**
     * Written by onCodeSent and onCodeAutoRetrievalTimeOut; verifyVerificationCode needs it, so a
     * submit before the first code arrives has no id to pair with.
     */
    private var mVerificationId: String? = null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)

        // Applies the saved language, falling back to "en" when none has been stored.
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(
                sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this,
                false
            )
        } else {
            commonUtils.setLocale("en", this, false)
        }
        window.setBackgroundDrawableResource(R.drawable.bg_img)

        // The loader stays up only until sendVerificationCode starts the request, not until the
        // SMS arrives.
        dialog = commonUtils.createCustomLoader(this, false)
        dialog.show()

        // Shared by the submit and resend listeners below; submit reads the pin again on each
        // press, so the value set on resend is not reused.
        var code: String = ""
        sharedPreference = getSharedPreferences(Conts.SHAREDPREF, Context.MODE_PRIVATE)
        mAuth = FirebaseAuth.getInstance()

        num = intent.getStringExtra(Conts.MOBILE)
        countrycode = intent.getStringExtra(Conts.COUNTRYCODE)
        countrycodewithplus = intent.getStringExtra(Conts.COUNTRYCODEWITHPLUS)
        fname = intent.getStringExtra(Conts.FIRST_NAME)
        lname = intent.getStringExtra(Conts.LAST_NAME)
        email = intent.getStringExtra(Conts.EMAIL)
        pass = intent.getStringExtra(Conts.PASSWORD)
        connpass = intent.getStringExtra(Conts.CONFIRMPASS)
        token = intent.getIntExtra(Conts.TOKEN, 0)

        // Requests the code as soon as the screen opens, using the number passed in the intent.
        sendVerificationCode(num)


        // Hides the soft keyboard whenever the pin view reports an event with a value.
        pinview.setPinViewEventListener{ pinview , fromUser ->
            if(pinview.value!=null){
                hideKeyboard(pinview)
            }

        }

        img_back.setOnClickListener {
            onBackPressed()
        }

        btn_submit.setOnClickListener {
            // Disabled first to block double submits; it is re-enabled here on empty input, or
            // later by the sign-in outcome listeners.
            btn_submit.isEnabled = false
            code = pinview.value.toString()

            if (code != null && code != "")
                verifyVerificationCode(code!!)
            else {
                btn_submit.isEnabled = true
                Toast.makeText(this, getString(R.string.enter_otp), Toast.LENGTH_SHORT).show()
            }

        }

        // A resend after onCodeSent has run reuses mResendToken; before that it starts a plain new
        // request.
        tv_resend_otp.setOnClickListener {
            sendVerificationCode(num)
            code = pinview.value.toString()

        }


    }

    /**
     * Builds a Registration from the verified details plus the device's ANDROID_ID, the stored FCM
     * token and the saved language, posts it, and routes to the next screen on success.
     */
    private fun sendPost(
        fname: String,
        lname: String,
        num: String,
        email: String,
        pass: String,
        connpass: String
    ) {
        var deviceID = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID)
        // Falls back to "0" when no FCM token has been stored yet.
        var fcmToken = sharedPreference!!.getString(Conts.FCMROKEN, "0")!!

        var selectedLanguageSet = sharedPref.getDataFromPref(Conts.USER_LANGUAGE)
        var data = Registration(
            fname,
            lname,
            num,
            email,
            pass,
            connpass,
            deviceID,
            fcmToken,
            "0",
            selectedLanguageSet
        )
        // Shown again for the network call; every branch below dismisses it.
        dialog.show()
        if (commonUtils.isNetworkAvailable()) {
            sbAppInterface.userSignUp(data)
                .enqueue(object : Callback<LoginResponse> {
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        Log.e("data", t.toString())
                        btn_submit.isEnabled = true
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        Toast.makeText(this@VerificationActivity, t.toString() + ",,,2", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(
                        call: Call<LoginResponse>,
                        response: Response<LoginResponse>
                    ) {
                        btn_submit.isEnabled = true
                        Log.e("data", response.toString())
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // A non-2xx response only re-enables the button and hides the loader
                        // above; no message is shown for it.
                        if (response.isSuccessful) {
                            if (response.body()!!.status) {
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                val gson = Gson()
                                // The whole response is kept as JSON under LONGINRESPONSE, and
                                // ISLOGIN is set, so the app treats the user as logged in from
                                // here on.
                                val json = gson.toJson(response.body())
                                sharedPref.setDataInPref(
                                    Conts.LONGINRESPONSE, json
                                )

                                sharedPref.setBoolean(Conts.ISLOGIN, true)

                                Toast.makeText(this@VerificationActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                                var manufacturer = Build.MANUFACTURER
                                // Case-insensitive match, so "Xiaomi" or "HUAWEI" both qualify; on
                                // these makers a user who has not yet seen the autostart page goes
                                // to PermissionActivity before home.
                                if(manufacturer.equals("xiaomi",ignoreCase = true)||manufacturer.equals("huawei",ignoreCase = true) ||manufacturer.equals("oppo",ignoreCase = true) ||manufacturer.equals("vivo",ignoreCase = true)){
                                    if(!sharedPref.getBoolean(Conts.AUTOSTART_PAGE)){
                                        startActivity(Intent(this@VerificationActivity, PermissionActivity::class.java))
                                        finish()
                                    }else{
                                        // CLEAR_TASK with NEW_TASK empties the back stack, so Back
                                        // from home cannot return to this screen.
                                        intent = Intent(this@VerificationActivity, HomeActivity::class.java)
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                        finish()
                                    }
                                }else {
                                    intent = Intent(this@VerificationActivity, HomeActivity::class.java)
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                    finish()
                                }

                            } else {
                                // Shows only one error: the first email message if there is one,
                                // else the first mobile number message, else the whole errors
                                // object as text.
                                if (response.body()!!.errors != null) {
                                    if (response.body()!!.errors!!.email != null && !response.body()!!.errors!!.email!!.isEmpty()) {
                                        Toast.makeText(
                                            this@VerificationActivity,
                                            response.body()!!.errors!!.email!!.get(0),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        return
                                    }
                                    else if (response.body()!!.errors!!.mobileNo != null && !response.body()!!.errors!!.mobileNo!!.isEmpty()) {
                                        Toast.makeText(
                                            this@VerificationActivity,
                                            response.body()!!.errors!!.mobileNo!!.get(0),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        return
                                    } else {
                                        Toast.makeText(
                                            this@VerificationActivity,
                                            response.body()!!.errors.toString(),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }

                                }
                            }
                        }
                    }
                })

        } else {
            btn_submit.isEnabled = true
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            Toast.makeText(this@VerificationActivity, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager!!.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Leaving this screen by Back also ends any Facebook login session.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LoginManager.getInstance().logOut()
    }

    /**
     * A null mVerificationId becomes the text "null" through toString; any exception while
     * building or using the credential is caught here and only re-enables the button.
     */
    private fun verifyVerificationCode(code: String) {
        try {
            val credential = PhoneAuthProvider.getCredential(mVerificationId.toString(), code)
            SigninWithPhone(credential)
        } catch (e: Exception) {
            btn_submit.isEnabled = true
            e.printStackTrace()
        }
    }

    /**
     * Signs in to Firebase with the credential; success picks registration or reset from token,
     * and a failed task clears the pin and reports a wrong code.
     */
    private fun SigninWithPhone(credential: PhoneAuthCredential) {
        mAuth!!.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {


                if (token != null && token == 0) {
                    // The backend gets the country code and number joined by a space, e.g. "91"
                    // and "9876543210" give "91 9876543210", while Firebase got
                    // countrycodewithplus + num without one; every extra must have been supplied
                    // or the non-null assertions throw.
                    sendPost(fname!!, lname!!, countrycode + " " + num!!, email!!, pass!!, connpass!!)
                }

                // Password reset path: passes the number and country code on and closes this
                // screen.
                if (token != null && token == 1) {
                    btn_submit.isEnabled = true
                    intent = Intent(this, ResetPasswordActivity::class.java)
                    intent.putExtra(Conts.MOBILE, num)
                    intent.putExtra(Conts.COUNTRYCODE, countrycode)
                    startActivity(intent)
                    finish()
                }

            } else {
                // The button is re-enabled and the pin emptied so the user can type a new code.
                btn_submit.isEnabled = true
                pinview.clearValue()
                Toast.makeText(this, getString(R.string.incorrect_otp), Toast.LENGTH_SHORT).show()

            }
        }.addOnFailureListener { task ->
            btn_submit.isEnabled = true
        }.addOnCanceledListener {
            // Failure and cancel listeners only restore the button; the message for a failed task
            // comes from the complete listener.
            btn_submit.isEnabled = true
        }
    }




    /**
     * Starts Firebase phone verification for countrycodewithplus + num with a 60 second
     * auto-retrieval timeout; results arrive through mCallbacks.
     */
    private fun sendVerificationCode(num: String?) {
        if (commonUtils.isNetworkAvailable()) {
            // Both branches build the same options, and only the first adds the resend token.
            val options: PhoneAuthOptions? = if (mResendToken != null) {
                PhoneAuthOptions.newBuilder(mAuth!!)
                    .setPhoneNumber(countrycodewithplus + num) // Phone number to verify
                    .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(this) // (optional) Activity for callback binding
                    .setForceResendingToken(mResendToken!!)
                    .setCallbacks(mCallbacks)// OnVerificationStateChangedCallbacks
                    .build()

            } else {
                PhoneAuthOptions.newBuilder(mAuth!!)
                    .setPhoneNumber(countrycodewithplus + num) // Phone number to verify
                    .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(this) // (optional) Activity for callback binding
                    .setCallbacks(mCallbacks)// OnVerificationStateChangedCallbacks
                    .build()
            }
            // The loader is dismissed as soon as the request starts, before any callback fires.
            PhoneAuthProvider.verifyPhoneNumber(options!!)
            if (dialog.isShowing)
                dialog.dismiss()
        }else{
            if (dialog.isShowing)
                dialog.dismiss()
            Toast.makeText(this@VerificationActivity, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    //callback to verify the different states of verification
    private val mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object :
        PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // For instant verification smsCode is null and the credential signs in at once. When a
        // code is filled in, the user still has to press submit to sign in.
        override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
            // The message is shown in both cases below, whether the code is filled in or the
            // sign-in starts at once.
            Toast.makeText(this@VerificationActivity, getString(R.string.otp_sent_to_you), Toast.LENGTH_LONG).show()
            val code = phoneAuthCredential.smsCode
            if (code != null) {
                pinview.value = code
            } else {
                SigninWithPhone(phoneAuthCredential)
            }
        }

        // Hides the loader and shows Firebase's message; the pin and button are left as they were.
        override fun onVerificationFailed(e: FirebaseException) {
            if (dialog.isShowing)
                dialog.dismiss()
            Toast.makeText(this@VerificationActivity, e.message, Toast.LENGTH_LONG).show()

        }

        // Keeps the verification id when auto-retrieval stops after the 60 second timeout, so a
        // code typed in by hand can still be checked.
        override fun onCodeAutoRetrievalTimeOut(s: String) {
            super.onCodeAutoRetrievalTimeOut(s)
            mVerificationId = s
        }

        // Each send, first or resend, replaces both the stored id and the resend token with the
        // newest ones.
        override fun onCodeSent(
            s: String,
            forceResendingToken: ForceResendingToken
        ) {
            super.onCodeSent(s, forceResendingToken)
            mVerificationId = s
            mResendToken = forceResendingToken
        }
    }

}
