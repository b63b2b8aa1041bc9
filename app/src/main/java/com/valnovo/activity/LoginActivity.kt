/*
 * Runs the sign-in screen, which offers phone-and-password login and Google and Facebook sign-in.
 * Password login goes through callLoginAPI. Each social flow first sends the account email to
 * getEmailDetail, then either opens RegisterActivity with the names prefilled or calls
 * SocialLoginApi. A successful login stores the serialized response and the ISLOGIN flag in
 * sharedPref, then routes to PermissionActivity or HomeActivity. onCreate must run before any
 * handler, because it creates the shared loader dialog, the Facebook callbackManager and
 * googleApiClient. A language picked in the first-run dialog is saved under USER_LANGUAGE, and the
 * activity restarts itself to apply it.
 */
package com.valnovo.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.common.Conts.Companion.AUTOSTART_PAGE
import com.valnovo.common.Conts.Companion.CANUSREACCESS
import com.valnovo.common.Conts.Companion.FCMROKEN
import com.valnovo.common.Conts.Companion.ISLOGIN
import com.valnovo.common.Conts.Companion.ISPURCHASEDIALOGSHOWN
import com.valnovo.common.Conts.Companion.ISSOCIALLOGIN
import com.valnovo.common.Conts.Companion.LONGINRESPONSE
import com.valnovo.common.Conts.Companion.SHAREDPREF
import com.valnovo.common.Conts.Companion.USER_LANGUAGE
import com.valnovo.model.forgot.EmailResponse
import com.valnovo.model.login.LoginResponse
import com.valnovo.model.sociallogin.SocialLoginResponse
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import java.util.Arrays
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements both GoogleApiClient callback interfaces because onCreate passes this activity to
 * addConnectionCallbacks and to enableAutoManage as the connection-failure listener.
 */
class LoginActivity : BaseActivity(),
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    var sharedPreference: SharedPreferences? = null
    /**
     * Request code that marks the Google sign-in result in onActivityResult; it must stay
     * different from RESOLVE_HINT so the two branches there never both match.
     */
    private val RC_SIGN_IN = 1
    var isDouble = false
    private val RESOLVE_HINT = 2
    /**
     * Shared loader shown during network calls; it is lateinit and only created in onCreate, so
     * any show or dismiss before that point throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog
    /**
     * Every activity result is forwarded to this manager in onActivityResult, which is how the
     * Facebook SDK completes a login started by FaceBookLogin.
     */
    lateinit var callbackManager: CallbackManager
    /**
     * email, name and lastname are filled from the Google account in onActivityResult and
     * handleSignInResult; reading them before a Google sign-in throws because they are lateinit.
     */
    lateinit var email: String
    lateinit var name: String
    lateinit var lastname: String
    lateinit var firebaseAuth: FirebaseAuth
    lateinit var authStateListener: FirebaseAuth.AuthStateListener
    lateinit var googleApiClient: GoogleApiClient
    lateinit var idToken: String
    lateinit var subscriptionManager: SubscriptionManager
    /**
     * The order of steps matters: the locale and loader are set up first, a stored login may
     * forward straight to HomeActivity, and the sign-in clients are built before the click
     * handlers that use them are registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sharedPreference = getSharedPreferences(SHAREDPREF, Context.MODE_PRIVATE)

        // Fetches the push token asynchronously; a failed task returns early, so the value already
        // stored under FCMROKEN stays as it was, and a successful one overwrites it.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@OnCompleteListener
                    }

                    // Get new FCM registration token
                    val token = task.result
                    Log.d("fcmToken", token.toString())

                    if (token != null) {
                        sharedPref.setDataInPref(FCMROKEN, token)
                    }

                })

        // A saved language is applied without restarting (false). When none is saved, the
        // first-run picker is shown instead, and it writes USER_LANGUAGE itself.
        if (sharedPref.getDataFromPref(USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(USER_LANGUAGE), this, false)
        } else {
            showChangeLangDialog()
        }
        // The loader is created here, before ClickListner registers the handlers that show and
        // dismiss it.
        dialog = commonUtils.createCustomLoader(this, false)
        // Resets ISPURCHASEDIALOGSHOWN to false every time this screen is created.
        sharedPref.setBoolean(ISPURCHASEDIALOGSHOWN, false)
        // In any non-English default locale, for example "ar" or "iw", the mobile number row is
        // forced left-to-right so the country code picker and digits keep their left-to-right
        // order.
        if (Locale.getDefault().language != "en") {
            line_mobile_number.layoutDirection = View.LAYOUT_DIRECTION_LTR
            ed_login_mobilenumber.requestFocus()
        }

        window.setBackgroundDrawableResource(R.drawable.img_background)
        // The class and variation flags together make the field a text password, and the
        // transformation method masks the typed characters.
        ed_login_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        ed_login_password.transformationMethod = PasswordTransformationMethod()
        // A user already marked as logged in goes straight home, with CLEAR_TASK and NEW_TASK so
        // Back cannot return here. finish() does not stop this method, so the setup below still
        // runs.
        if (sharedPref.getBoolean(ISLOGIN)) {
            intent = Intent(this@LoginActivity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }

        callbackManager = CallbackManager.Factory.create()
        firebaseAuth = FirebaseAuth.getInstance()
        // requestEmail is needed because the Google result flow reads acct.email and sends it to
        // getEmailDetail.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // enableAutoManage ties the client to this activity's lifecycle, connecting and
        // disconnecting it automatically. Connection failures are reported to onConnectionFailed.
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Auth.CREDENTIALS_API)
                .build()
        ClickListner()
    }

    /**
     * Registers all view handlers. Both social buttons check connectivity first and save the
     * picked country before starting their flow; without a network they only show a toast.
     */
    fun ClickListner() {
        ll_google_signin.setOnClickListener {
            if (commonUtils.isNetworkAvailable()) {
                saveCountryInfo()
                signIn()
            } else {
                Toast.makeText(this, resources.getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
            }
        }

        ll_facebook_signin.setOnClickListener {
            if (commonUtils.isNetworkAvailable()) {
                saveCountryInfo()
                FaceBookLogin()
            } else {
                Toast.makeText(this, resources.getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show()
            }
        }

        tv_registerlink.setOnClickListener {
            intent = Intent(this@LoginActivity, RegisterActivity::class.java)
            startActivity(intent)
        }

        // Stores the currently picked country in prefs before leaving for ForgotActivity, the same
        // way the login paths do.
        tv_forgot_password.setOnClickListener {
            saveCountryInfo()
            intent = Intent(this@LoginActivity, ForgotActivity::class.java)
            startActivity(intent)
        }

        // The password is validated on every keystroke so the error label tv_input_loginPassword
        // stays current; only onTextChanged does any work.
        ed_login_password.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                validation.checkPassword(ed_login_password, tv_input_loginPassword, "pass", this@LoginActivity)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        // The mobile number is re-validated on every keystroke and updates tv_input_loginmobleno.
        ed_login_mobilenumber.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                validation.checkPhone(ed_login_mobilenumber, tv_input_loginmobleno, this@LoginActivity)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

        // The phone check runs first, and the password is only checked when it passes. The number
        // sent is the picker's dial code, a space, then the typed digits: dial code "44" and input
        // "7700900123" give "44 7700900123".
        btn_login.setOnClickListener {

            if (validation.checkPhone(ed_login_mobilenumber, tv_input_loginmobleno, this)) {

                if (validation.checkPassword(ed_login_password, tv_input_loginPassword, "pass", this)) {
                    callLoginAPI(ccp.selectedCountryCode + " " + ed_login_mobilenumber.text, ed_login_password.text.toString())
                }
            }
        }
    }

    private fun getHintPhoneNumber() {
        val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()

        val intent = Credentials.getClient(this).getHintPickerIntent(hintRequest)

        try {
            startIntentSenderForResult(
                    intent.intentSender, RESOLVE_HINT, null, 0, 0, 0
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }


    /**
     * Opens the Google account chooser; the outcome comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    fun signIn() {
        var signInIntent: Intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Asks for the email and public_profile permissions, then registers the callback on the shared
     * callbackManager. The result is delivered later through onActivityResult, so the callback is
     * in place before it arrives. On success, getFacebookUserDetails reads the profile.
     */
    fun FaceBookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"))
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        getFacebookUserDetails(loginResult)
                    }

                    override fun onCancel() {
                        Toast.makeText(this@LoginActivity, getString(R.string.try_again), Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(e: FacebookException) {
                        Toast.makeText(this@LoginActivity, e.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Sends a Graph "me" request for the fields listed below. getString throws JSONException when
     * a key is absent, so a profile without email, first_name or last_name ends the callback
     * there. The email is then checked with the server: status true opens RegisterActivity with
     * email, fname and lname extras, and status false or a network failure calls SocialLoginApi
     * with "Facebook". An HTTP error or an empty body does nothing.
     */
    fun getFacebookUserDetails(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, graphResponse ->
            var json: JSONObject = graphResponse.jsonObject
            val email: String = json.getString("email")
            val fname = json.getString("first_name")
            val lname = json.getString("last_name")
            if (email != null) {
                sbAppInterface.getEmailDetail(email)
                        .enqueue(object : Callback<EmailResponse> {
                            override fun onResponse(
                                    call: Call<EmailResponse>,
                                    response: Response<EmailResponse>
                            ) {
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                if (response.isSuccessful) {
                                    if (response.body() != null) {
                                        if (response.body()!!.status!!) {
                                            val bundle = Bundle()
                                            bundle.putString("email", email)
                                            bundle.putString("fname", fname)
                                            bundle.putString("lname", lname)
                                            val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            intent.putExtras(bundle)
                                            startActivity(intent)
                                            Toast.makeText(this@LoginActivity, response.message(), Toast.LENGTH_SHORT)
                                        } else {
                                            SocialLoginApi(fname, lname, email, "Facebook");
                                            Toast.makeText(this@LoginActivity, response.message(), Toast.LENGTH_SHORT)
                                        }
                                    }
                                }
                            }

                            override fun onFailure(call: Call<EmailResponse>, t: Throwable) {
                                SocialLoginApi(fname, lname, email, "Facebook");
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                            }
                        })
            }
        }
        val parameters = Bundle()
        // Restricts the Graph response to these fields; the callback reads email, first_name and
        // last_name from it.
        parameters.putString("fields", "id,first_name,last_name,email,picture.width(120).height(120)")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * The Facebook callbackManager gets every result first, since only it can tell whether the
     * result belongs to a Facebook login. The request codes below then select the Google sign-in
     * branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RESOLVE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val credential = data.getParcelableExtra<Credential>(
                            Credential.EXTRA_KEY)
                    credential!!.id
                    ed_login_mobilenumber.setText(credential.id)
                } else {
                    Toast
                            .makeText(this, "No phone numbers found", Toast.LENGTH_LONG)
                            .show()
                }
            }
        }

        if (requestCode == RC_SIGN_IN) {
            val result: GoogleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A cancelled or failed sign-in has no account
            var acct: GoogleSignInAccount = result.signInAccount ?: run {
                handleSignInResult(result)
                return
            }
            // The !! operators throw NullPointerException if the Google account has no given name,
            // email or family name.
            name = acct.givenName!!
            email = acct.email!!
            lastname = acct.familyName!!

            if (email != null) {
                // Uses the same server email check as the Facebook flow. Status true opens
                // RegisterActivity with the Google names, while status false or a network failure
                // goes through handleSignInResult, which reads the account again and calls
                // SocialLoginApi with "Google".
                sbAppInterface.getEmailDetail(email)
                        .enqueue(object : Callback<EmailResponse> {
                            override fun onResponse(
                                    call: Call<EmailResponse>,
                                    response: Response<EmailResponse>
                            ) {
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                if (response.isSuccessful) {
                                    if (response.body() != null) {
                                        if (response.body()!!.status!!) {
                                            val bundle = Bundle()
                                            bundle.putString("email", email)
                                            bundle.putString("fname", name)
                                            bundle.putString("lname", lastname)
                                            val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            intent.putExtras(bundle)
                                            startActivity(intent)
                                            Toast.makeText(this@LoginActivity, response.message(), Toast.LENGTH_SHORT)
                                        } else {
                                            handleSignInResult(result)
                                            Toast.makeText(this@LoginActivity, response.message(), Toast.LENGTH_SHORT)
                                        }
                                    }
                                }
                            }

                            override fun onFailure(call: Call<EmailResponse>, t: Throwable) {
                                handleSignInResult(result)
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                            }
                        })
            } else {
                handleSignInResult(result)
            }

        }
    }

    /**
     * Called both for results without an account and as the fallback after the email check. An
     * unsuccessful result only shows a toast; a successful one fills the fields from the account
     * and starts the social login with "Google".
     */
    private fun handleSignInResult(result: GoogleSignInResult) {
        if (result.isSuccess) {
            val acct: GoogleSignInAccount = result.signInAccount!!
            name = acct.givenName!!
            email = acct.email!!
            lastname = acct.familyName!!

            SocialLoginApi(name, lastname, email, "Google")
        } else {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Saves the country and shows the loader before checking the network, which is why the offline
     * branch below has to dismiss it. The device's ANDROID_ID and "0" are sent with the
     * credentials.
     */
    private fun callLoginAPI(mobile: String, password: String) {
        saveCountryInfo()
        dialog.show()
        if (commonUtils.isNetworkAvailable()) {
            val device_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            sbAppInterface.userLoginData(mobile, password, device_id, "0").enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {

                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }



                    // A null body or an HTTP error falls through to the generic error toast. When
                    // status is true, a loginModel.status of 0 keeps the user on this screen with
                    // the suspended message.
                    if (response.isSuccessful && response.body() != null) {

                        if (response.body()!!.status) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            if (response.body()!!.loginModel.status == 0) {
                                Toast.makeText(this@LoginActivity, getString(R.string.sorry_acc_suspended), Toast.LENGTH_SHORT).show()
                            } else {
                                // The whole response body is stored as a JSON string under
                                // LONGINRESPONSE. ISLOGIN is set true, so the next onCreate skips
                                // straight to HomeActivity, and CANUSREACCESS is reset to false.
                                val element = Gson().toJson(response.body())
                                sharedPref.setDataInPref(LONGINRESPONSE, element)
                                sharedPref.setBoolean(ISLOGIN, true)
                                sharedPref.setBoolean(CANUSREACCESS, false)
                                Toast.makeText(this@LoginActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                                val manufacturer = Build.MANUFACTURER
                                // The match ignores case against four listed manufacturer names.
                                // On those devices, the first login (AUTOSTART_PAGE not yet set)
                                // opens PermissionActivity without task-clearing flags; every
                                // other case goes home with a cleared task.
                                if (manufacturer.equals("xiaomi", ignoreCase = true) || manufacturer.equals("huawei", ignoreCase = true) || manufacturer.equals("oppo", ignoreCase = true) || manufacturer.equals("vivo", ignoreCase = true)) {
                                    if (!sharedPref.getBoolean(AUTOSTART_PAGE)) {
                                        val i = Intent(this@LoginActivity, PermissionActivity::class.java)
                                        startActivity(i)
                                        finish()
                                    } else {
                                        intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                        finish()
                                    }

                                } else {
                                    intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                    finish()
                                }
                            }

                        } else {
                            // When status is false, the server message is shown if non-empty, then
                            // the first entry of each non-empty error list for deviceToken,
                            // mobileNo and deviceType. Up to four toasts can queue one after
                            // another.
                            if (response.body()!!.message != "") {
                                Toast.makeText(this@LoginActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                            }

                            if (response.body()!!.errors != null) {
                                if (response.body()!!.errors!!.deviceToken != null) {
                                    if (!response.body()!!.errors!!.deviceToken!!.isEmpty()) {
                                        Toast.makeText(this@LoginActivity, response.body()!!.errors!!.deviceToken!![0], Toast.LENGTH_SHORT).show()
                                    }
                                }

                                if (response.body()!!.errors!!.mobileNo != null) {
                                    if (!response.body()!!.errors!!.mobileNo!!.isEmpty()) {
                                        Toast.makeText(this@LoginActivity, response.body()!!.errors!!.mobileNo!![0], Toast.LENGTH_SHORT).show()
                                    }
                                }

                                if (response.body()!!.errors!!.deviceType != null) {
                                    if (!response.body()!!.errors!!.deviceType!!.isEmpty()) {
                                        Toast.makeText(this@LoginActivity, response.body()!!.errors!!.deviceType!![0], Toast.LENGTH_SHORT).show()
                                    }
                                }

                            }
                        }

                    } else {
                        Toast.makeText(this@LoginActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }

                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }


                    Toast.makeText(this@LoginActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()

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
     * Shows the loader and sends the names, the email, an empty fourth value, the provider label
     * ("Google" or "Facebook"), the device's ANDROID_ID and "0". Any successful HTTP response is
     * handed to LoginSocial; otherwise the HTTP message or the generic error is shown.
     */
    fun SocialLoginApi(fname: String, lname: String, email: String, providers: String) {

        dialog.show()

        if (commonUtils.isNetworkAvailable()) {
            val device_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            sbAppInterface.SocialLogin1(
                    fname, lname, email, "",
                    providers, device_id, "0"
            ).enqueue(object : Callback<SocialLoginResponse> {
                override fun onResponse(call: Call<SocialLoginResponse>, response: Response<SocialLoginResponse>) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        LoginSocial(response)
                    } else {

                        Toast.makeText(this@LoginActivity, response.message(), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<SocialLoginResponse>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(this@LoginActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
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
     * Needs a non-null body: the !! throws if a successful HTTP response has an empty body. With
     * status true it stores the response and sets ISSOCIALLOGIN and ISLOGIN, leaving CANUSREACCESS
     * unchanged unlike password login. It then routes with the same manufacturer and
     * AUTOSTART_PAGE rule as callLoginAPI.
     */
    fun LoginSocial(response: Response<SocialLoginResponse>) {

        if (response.body()!!.status) {
            val element = Gson().toJson(response.body())
            sharedPref.setDataInPref(LONGINRESPONSE, element)
            sharedPref.setBoolean(ISSOCIALLOGIN, true)
            sharedPref.setBoolean(ISLOGIN, true)
            Toast.makeText(this@LoginActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()

            val manufacturer = Build.MANUFACTURER
            if (manufacturer.equals("xiaomi", ignoreCase = true) || manufacturer.equals("huawei", ignoreCase = true) || manufacturer.equals("oppo", ignoreCase = true) || manufacturer.equals("vivo", ignoreCase = true)) {
                if (!sharedPref.getBoolean(AUTOSTART_PAGE)) {
                    val i = Intent(this@LoginActivity, PermissionActivity::class.java)
                    startActivity(i)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    finish()
                } else {
                    intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
            } else {
                intent = Intent(this@LoginActivity, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }



        } else {
            // With status false only the server message is shown, and the user stays on this
            // screen.
            if (response.body()!!.message != null) {
                Toast.makeText(this@LoginActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
            }

        }
    }


    /**
     * Required by ConnectionCallbacks; nothing is done on connect because the sign-in intent is
     * built straight from the client.
     */
    override fun onConnected(p0: Bundle?) {

    }

    override fun onConnectionSuspended(p0: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Required because enableAutoManage registers this activity as the failure listener; failures
     * are ignored here.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    /**
     * Builds a picker that cannot be cancelled by tapping outside, preselected from the stored
     * language: empty and "en" check English, "iw" Hebrew, "ar" Arabic. Any other stored value
     * leaves every radio unchecked.
     */
    fun showChangeLangDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.custom_dialog_change_language, null)
        // The dialog created here is discarded, but setView and setCancelable stay on the builder,
        // so the dialog created below still gets this view and is not cancelable.
        dialogBuilder.setView(dialogView).setCancelable(false).create()
        val rd_eng = dialogView.findViewById<View>(R.id.rd_eng) as RadioButton
        val rd_arabic = dialogView.findViewById<View>(R.id.rd_arabic) as RadioButton
        val rd_hebrew = dialogView.findViewById<View>(R.id.rd_hebrew) as RadioButton


        val tv_title = dialogView.findViewById<View>(R.id.tv_tile) as TextView
        val btn_ok = dialogView.findViewById<View>(R.id.btnok) as Button
        val btn_cancel = dialogView.findViewById<View>(R.id.btncancel) as Button
        var language = sharedPref.getDataFromPref(USER_LANGUAGE)
        if (language.equals("", ignoreCase = true)) {
            changeLanguage("en", tv_title, btn_ok, btn_cancel, false)
            rd_eng.isChecked = (true)
        } else if (language.equals("iw", ignoreCase = true)) {
            changeLanguage("iw", tv_title, btn_ok, btn_cancel, false)
            rd_hebrew.isChecked = (true)
        } else if (language.equals("en", ignoreCase = true)) {
            changeLanguage("en", tv_title, btn_ok, btn_cancel, false)
            rd_eng.isChecked = (true)
        } else if (language.equals("ar", ignoreCase = true)) {
            changeLanguage("ar", tv_title, btn_ok, btn_cancel, false)
            rd_arabic.isChecked = (true)
        }
        val alertDialog = dialogBuilder.create()
        // Maps the checked radio to "iw", "en" or "ar", or to "" if none is checked. It applies
        // and stores that code, then restarts LoginActivity in a fresh task so every view is
        // inflated again under the new locale.
        btn_ok.setOnClickListener {
            if (rd_hebrew.isChecked) {
                language = "iw"
            } else if (rd_eng.isChecked) {
                language = "en"
            } else if (rd_arabic.isChecked) {
                language = "ar"
            } else {
                language = ""
            }
            changeLanguage(language, tv_title, btn_ok, btn_cancel, true)
            sharedPref.setDataInPref(USER_LANGUAGE, language)
            alertDialog.dismiss()
            var intent = Intent(this@LoginActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
        // Cancel stores "en" without applying a locale or restarting. Because USER_LANGUAGE is
        // then non-empty, the next onCreate applies "en" and skips this picker.
        btn_cancel.setOnClickListener {
            sharedPref.setDataInPref(USER_LANGUAGE, "en")
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Sets the texts of the title and both buttons again after setLocale, so they use whatever
     * resources that call put in effect; isActivityStart is passed straight through to setLocale.
     */
    private fun changeLanguage(lang: String, tvTitle: TextView, btnOk: Button, btnCancel: Button, isActivityStart: Boolean) {
        commonUtils.setLocale(lang, this, isActivityStart)
        tvTitle.setText(getString(R.string.select_language))
        btnOk.setText(R.string.ok)
        btnCancel.setText(R.string.cancel)
    }

    /**
     * Copies the picker's country name code, country name and dial code into prefs under three
     * keys. Both social buttons, the forgot link and callLoginAPI call it before leaving this
     * screen or logging in.
     */
    fun saveCountryInfo() {
        sharedPref.setDataInPref(Conts.KEY_COUNTRY_CODE, ccp.selectedCountryNameCode)
        sharedPref.setDataInPref(Conts.KEY_COUNTRY, ccp.selectedCountryName)
        sharedPref.setDataInPref(Conts.KEY_COUNTRY_MOBILE_CODE, ccp.selectedCountryCode)
    }

}
