/*
 * Runs the app's main screen: a two-column grid of call-reply services read from the SugarRecord
 * `Callservice` table, a navigation drawer, a banner ad and a server-driven advertisement. On
 * first launch `onCreate` seeds default `Setting`, `Callservice` and `TranzilaCode` rows, asks for
 * phone, SMS, contact and call-log permissions, battery-optimisation exemption and overlay
 * permission, and starts background services. Each `onResume` calls two endpoints: one fills the
 * default reply texts into service rows 1, 3, 5 and 6, and one stores the subscription status and
 * the `CANUSREACCESS` flag. That flag gates several grid tiles and switches services 6, 7 and 8 on
 * or off. The `KEY_NOT_FIRST_LAUNCH` preference decides whether those responses also refresh the
 * grid adapter.
 */
package com.valnovo.activity

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.activity.reply.ReplyToNumberActivity
import com.valnovo.adapter.CallServiceAdapter
import com.valnovo.adapter.NavMenuAdapter
import com.valnovo.common.Conts
import com.valnovo.interfaces.NavItemSelect
import com.valnovo.model.Callservice
import com.valnovo.model.Setting
import com.valnovo.model.advertise.Advertise
import com.valnovo.model.checksubscription.CheckSubscription
import com.valnovo.model.login.LoginResponse
import com.valnovo.model.servicemessage.ServiceMessageResponse
import com.valnovo.model.servicemessage.ServiceModel
import com.valnovo.model.tranzilacode.TranzilaCode
import com.valnovo.model.userdetail.UserDetailResponse
import com.valnovo.receiver.CallBroadcastService
import com.valnovo.services.ContactFetchService
import com.valnovo.services.ServiceReminderFloatingIcon
import com.valnovo.services.ServiceReminderFloatingIcon2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.orm.SugarRecord
import kotlinx.android.synthetic.main.activity_home.*
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivity() : BaseActivity(), NavItemSelect, CallServiceAdapter.OnClickItem {
    /**
     * Request code passed to `requestPermissions` and matched again in
     * `onRequestPermissionsResult`.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Copy of the `KEY_NOT_FIRST_LAUNCH` preference, reread in `onCreate`, `onResume` and
     * `onDestroy`; the preference, not this field, is what `onClick` and the permission prompts
     * write.
     */
    private var notFirstTime: Boolean = false
    /**
     * Request code used for both overlay-permission settings screens started by
     * `askForSystemOverlayPermission`.
     */
    private val OVERLAY_PERMISSION = 100
    private val TAG = "HomeActivity"
    private lateinit var handler: Handler
    /**
     * Shared loading dialog: `callServiceGet`, `getUserPaidStatus` and `getUserData` show it, and
     * every network callback and offline branch dismisses it only if it is still showing, so
     * overlapping calls don't fail on a second dismiss.
     */
    lateinit var dialog: Dialog
    private lateinit var navDrawer: DrawerLayout
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var navMenuAdapter: NavMenuAdapter? = null
    /**
     * Nine drawer icons, matched by index to the `navMenuItem` string array; the same indexes 0 to
     * 8 are the positions handled in `onNavItemSelect`.
     */
    private val iconList = intArrayOf(
        R.drawable.ic_language,
        R.drawable.ic_profile,
        R.drawable.ic_about,
        R.drawable.ic_share,
        R.drawable.ic_contact_us,
        R.drawable.ic_terms_con,
        R.drawable.ic_privecy_policy,
        R.drawable.ic_privecy_policy,
        R.drawable.ic_logout
    )

    /**
     * Drawer labels from `R.array.navMenuItem`; entries 5, 6 and 7 are also used as titles for the
     * web pages opened from the drawer.
     */
    private var itemList: Array<String>? = null
    lateinit var mAdapter: CallServiceAdapter
    /**
     * Day-only format used in `onCreate` both to print and to parse dates, so a formatted value
     * holds no time of day.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Rows the grid shows; `onClick` reads it by adapter position, so it is reloaded from the
     * database whenever the rows change.
     */
    var msgList: List<Callservice> = ArrayList()
    /**
     * Builder for the one-time purchase dialog in `getUserPaidStatus`; `alertDialog` below holds
     * the dialog it created.
     */
    lateinit var builder: AlertDialog.Builder
    lateinit var alertDialog: AlertDialog


    /**
     * Order matters: the loader must exist before `getUserData` shows it, the `Callservice` rows
     * must exist before `callServiceGet` updates them in `onResume`, and the stored login JSON
     * must be present, since it is parsed here with no error handling.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        builder = AlertDialog.Builder(this)
        dialog = commonUtils.createCustomLoader(this, false)
        // Read before the prompts below, each of which resets the preference to false when it has
        // to send the user to another screen.
        notFirstTime = sharedPref.getBoolean(Conts.KEY_NOT_FIRST_LAUNCH, false)
        checkPermissionAcpt()
        checkBtryOpt()
        askForSystemOverlayPermission()
        msgList = SugarRecord.listAll(Callservice::class.java)
        // The adapter starts with whatever rows exist, which is an empty list on first launch; it
        // is handed the seeded rows at `notifyData` further down.
        recycleview.layoutManager = GridLayoutManager(this, 2)
        mAdapter = CallServiceAdapter(commonUtils, this, msgList, this)
        recycleview.adapter = mAdapter
        val Servicelist = arrayOf<String>(
            getString(R.string.whatsapp),
            getString(R.string.skype),
            getString(R.string.wechat),
            getString(R.string.viber),
            getString(R.string.messenger),
            getString(R.string.slack),
            getString(R.string.telegram),
            getString(R.string.snapchat)
        )
        // Started on every `onCreate`; `startService` on a running service delivers a new start
        // request rather than a second instance.
        startService(Intent(this, CallBroadcastService::class.java))
        // Seeds eight `Setting` rows once, one per name in `Servicelist`; only indexes 0 and 1 get
        // `isselected = "true"`, and the other six leave it unset.
        if (SugarRecord.listAll(Setting::class.java).isEmpty()) {
            for (i in 0..7) {
                val setting = Setting()
                setting.appname = Servicelist[i]
                if (i == 0 || i == 1) setting.isselected = "true"
                setting.save()
            }
        }
        // Started here, before the local seeding below finishes, but its callback only shows a
        // toast and logs out a suspended account, so it reads none of the seeded rows.
        getUserData()
        // Formatting and parsing back today's date drops the time of day; the calendar then points
        // at midnight, and the value after adding days also carries no hour.
        val todayDate = sdf.format(Date())
        val calendar = Calendar.getInstance()
        try {
            calendar.time = sdf.parse(todayDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The default expiry date is 21 days after today; it goes into `date` of service rows 1,
        // 3, 5 and 9.
        calendar.add(Calendar.DATE, 21)
        val dateAfter7Days = sdf.format(calendar.time)
        // Seeds seven default service rows with `serviceid` 1, 3, 5, 6, 7, 8 and 9, all switched
        // on; only 1, 3, 5 and 9 get a day count, an expiry date and a message count.
        if (SugarRecord.listAll(Callservice::class.java)
                .isEmpty()
        ) { //When app opens first time data will add to database.
            var callservice: Callservice? = Callservice()
            callservice!!.serviceid = 1
            // Empty messages here for ids 1, 3, 5 and 6 are filled later by `callServiceGet` from
            // the server texts.
            callservice.message = ""
            callservice.serviceon = "true"
            callservice.noday = Conts.NOOFDAYSERVICE
            callservice.date = dateAfter7Days
            callservice.backgroud_image = R.drawable.img_no_answer
            callservice.image = R.drawable.ic_no_answer
            callservice.nomsg = Conts.NOOFMSGSERVICE
            callservice.save()
            callservice = Callservice()
            callservice!!.serviceid = 3
            callservice.message = ""
            callservice.backgroud_image = R.drawable.img_end_of_call
            callservice!!.image = R.drawable.ic_end_of_call
            callservice.serviceon = "true"
            callservice.noday = Conts.NOOFDAYSERVICE
            callservice.date = dateAfter7Days
            callservice.nomsg = Conts.NOOFMSGSERVICE
            callservice.save()
            callservice = Callservice()
            callservice.serviceid = 5
            callservice.message = ""
            callservice.serviceon = "true"
            callservice.backgroud_image = R.drawable.img_call_waiting
            callservice!!.image = R.drawable.ic_call_waiting
            callservice.noday = Conts.NOOFDAYSERVICE
            callservice.date = dateAfter7Days
            callservice.nomsg = Conts.NOOFMSGSERVICE
            callservice.save()
            // Rows 6, 7 and 8 are the ones `getUserPaidStatus` turns on or off with the
            // subscription.
            callservice = Callservice()
            callservice.serviceid = 6
            callservice.backgroud_image = R.drawable.img_during_call
            callservice.image = R.drawable.ic_during_call
            callservice.message = ""
            callservice.serviceon = "true"
            callservice.save()
            callservice = Callservice()
            callservice.serviceid = 7
            callservice.backgroud_image = R.drawable.img_ignore_list
            callservice.image = R.drawable.ic_ignore_list
            callservice.serviceon = "true"
            callservice.save()
            callservice = Callservice()
            callservice.serviceid = 8
            callservice.backgroud_image = R.drawable.img_schedual_message
            callservice.image = R.drawable.ic_scheduled
            callservice.serviceon = "true"
            callservice.save()
            callservice = Callservice()
            callservice.serviceid = 9
            callservice.backgroud_image = R.drawable.img_reply_number_bg
            callservice.image = R.drawable.icon_reply_to_number
            callservice.serviceon = "true"
            callservice.noday = Conts.NOOFDAYSERVICE
            callservice.date = dateAfter7Days
            callservice.nomsg = Conts.NOOFMSGSERVICE
            callservice.save()
        }

        // Reloaded so the adapter and `msgList` both hold the rows seeded above, including their
        // database ids.
        msgList = SugarRecord.listAll(Callservice::class.java)
        mAdapter.notifyData(msgList)
        // The login response is stored as JSON under `LONGINRESPONSE`; its name and mobile number
        // fill the drawer header.
        val LoginDataStr = sharedPref.getDataFromPref(Conts.LONGINRESPONSE)
        val gson = Gson()
        val response: LoginResponse = gson.fromJson(
            LoginDataStr, LoginResponse::class.java
        )

        tv_nav_name.text = response.loginModel.firstname + " " + response.loginModel.lastname
        tv_nav_number.text = response.loginModel.mobileNo
        navDrawer = findViewById(R.id.drawerLayout)
        val msgList = SugarRecord.listAll(Callservice::class.java)
        for (call: Callservice in msgList) {
            call.date.length
        }
        // The drawer list is a vertical list whose labels and icons come from parallel arrays,
        // with selections sent back through `onNavItemSelect`.
        layoutManager = LinearLayoutManager(this)
        itemList = resources.getStringArray(R.array.navMenuItem)
        navMenuAdapter = NavMenuAdapter(this, itemList as Array<String>, iconList, this)
        rv_menu.layoutManager = layoutManager
        rv_menu.adapter = navMenuAdapter
        tv_version.text = "${getString(R.string.version)} : 1.0.55"

        // The menu icon opens the drawer from the start edge; `onBackPressed` closes it from the
        // same edge.
        iv_drawer.setOnClickListener {
            navDrawer.openDrawer(Gravity.START)
        }
        // The banner can only be sized once `line_add` has been laid out and knows its width, so
        // the ad is built inside a layout listener.
        line_add.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val mAdView = AdView(this@HomeActivity)
                mAdView.adUnitId = "ca-app-pub-3940256099942544/6300978111"

                val metrics: DisplayMetrics = resources.displayMetrics
                // Converts the container width from pixels to dp and keeps a 320:50 ratio, e.g.
                // 1080 px at density 2.75 gives 392 dp wide and 392 * 50 / 320 = 61 dp high after
                // integer division.
                val width = (line_add.width / metrics.density).toInt()
                val height = width * 50 / 320
                mAdView.setAdSize(AdSize(width, height))
                line_add.addView(mAdView)
                mAdView.loadAd(AdRequest.Builder().build())
                // Removing the listener right after the first layout pass keeps later layout
                // passes from adding more ad views.
                line_add.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })

        // Settings open only with access; otherwise the same subscribe dialog as `AlertDialogshow`
        // is built, with the trial-expired text when the stored status is "1" and the
        // subscription-expired text for any other value.
        iv_setting.setOnClickListener {
            if (sharedPref.getBoolean(Conts.CANUSREACCESS))
                startActivity(Intent(this, GeneralSettingActivity::class.java))
            else {
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setTitle(R.string.app_name)
                if (sharedPref.getDataFromPref(Conts.subscription_Status) == "1") {
                    alertDialog.setMessage(getString(R.string.trial_period_expired))
                } else {
                    alertDialog.setMessage((getString(R.string.subscription_expired)))
                }
                alertDialog.setIcon(R.mipmap.ic_launcher)
                alertDialog.setPositiveButton(getString(R.string.subscrib_now)) { _: DialogInterface?, _: Int ->
                    startActivity(Intent(this, ProfileActivity::class.java))
                }
                val alert: AlertDialog = alertDialog.create()
                alert.setCancelable(true)
                alert.show()
            }
        }

        // The header name and number both open the profile screen and close the drawer.
        tv_nav_name.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
            navDrawer.closeDrawer(Gravity.START)
        }
        tv_nav_number.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
            navDrawer.closeDrawer(Gravity.START)
        }

        // Only loads the advertisement; it never shows the shared loader, though its callbacks
        // dismiss it if another call left it showing.
        getAdvertise()
        // Imports the bundled JSON list of `TranzilaCode` entries only while that table is empty,
        // so it runs once per fresh database.
        if (SugarRecord.listAll(TranzilaCode::class.java).isEmpty()) {
            val inputStream: InputStream = resources.openRawResource(R.raw.tranzila_codes)
            // `use` closes the raw resource stream after reading, even if reading throws.
            val json = inputStream.use { getJson(it) }
            if (!json.isNullOrEmpty()) {
                val gson = this.gson
                val tranzilacode = gson.fromJson(json, Array<TranzilaCode>::class.java)
                // Each parsed entry's `code` and `desc` are copied into a newly created record,
                // which is then saved as its own row.
                for (code: TranzilaCode in tranzilacode.toList()) {
                    val codes = TranzilaCode()
                    codes.code = code.code
                    codes.desc = code.desc
                    codes.save()
                }
            }
        }
    }


    /**
     * Reads the whole stream into one UTF-8 string, sizing the buffer from `available()`.
     */
    private fun getJson(inputStream: InputStream): String {

        var json: String = ""
        try {
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer, 0, size)
            json = String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            // A read error is reported to the user as a toast with the exception message.
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            json = Unit.toString()
        }
        return json
    }

    /**
     * Loads the server's default reply texts in the user's language and writes them into the
     * service rows the user has not customised; the grid adapter is refreshed only when
     * `isnotFirstTime` is true.
     */
    private fun callServiceGet(isnotFirstTime: Boolean) {
        if (commonUtils.isNetworkAvailable()) {
            dialog.show()
            val LoginDataStr = sharedPref.getDataFromPref(Conts.LONGINRESPONSE)
            val response: LoginResponse = Gson().fromJson(
                LoginDataStr,
                LoginResponse::class.java
            )

            // The token and user id come from the stored login JSON, and the language code is the
            // one saved by `showChangeLangDialog`.
            val call = sbAppInterface.getServiceMessage(
                response.loginModel.token,
                response.loginModel.id,
                sharedPref.getDataFromPref(Conts.USER_LANGUAGE)
            )
            call.enqueue(object : Callback<ServiceMessageResponse> {
                override fun onResponse(
                    call: Call<ServiceMessageResponse>, response: Response<ServiceMessageResponse>
                ) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            if (response.body()!!.status) {
                                // A title that never appears in the response leaves its variable
                                // as the empty string, so the matching row's message is cleared
                                // rather than left unchanged.
                                var noAnswer: String? = ""
                                var endOfCall: String? = ""
                                var durngCall: String? = ""
                                var waitngCall: String? = ""
                                // Matches each item on its exact title; "Share" and "Contact_Us"
                                // go into preferences, the share text being read later by drawer
                                // item 3. If a title repeats, the last one wins.
                                for (item: ServiceModel in response.body()!!.data) {
                                    if (item.title == "No_Answer") noAnswer = item.message
                                    if (item.title == "During_a_Call") durngCall = item.message
                                    if (item.title == "Waiting_Call") waitngCall = item.message
                                    if (item.title == "End_of_call") endOfCall = item.message
                                    if (item.title == "Share") sharedPref.setDataInPref(
                                        Conts.SHAREMESSAGE,
                                        item.message
                                    )
                                    if (item.title == "Contact_Us") sharedPref.setDataInPref(
                                        Conts.CONTACTUS,
                                        item.message
                                    )

                                }
                                // Each `IS...SET` flag protects one row: while it is false, the
                                // server text overwrites the row's message. Titles map to ids as
                                // No_Answer to 1, End_of_call to 3, Waiting_Call to 5 and
                                // During_a_Call to 6.
                                if (!sharedPref.getBoolean(Conts.ISNOANSSET)) {
                                    val queryValues = arrayOf("1")
                                    val callservices: List<Callservice> =
                                        SugarRecord.find(Callservice::class.java, "SERVICEID = ?", *queryValues)
                                    // The row is looked up by its `SERVICEID` column and then
                                    // loaded again by database id before saving, so the save
                                    // updates that existing row; a matching row from the
                                    // `onCreate` seeding is expected here.
                                    val callservice = callservices[0]
                                    val item = SugarRecord.findById(
                                        Callservice::class.java, callservice.id
                                    )
                                    item.message = noAnswer
                                    item.save()
                                }
                                if (!sharedPref.getBoolean(Conts.ISENDOFCALLSET)) {
                                    val queryValues = arrayOf("3")
                                    val callservices: List<Callservice> =
                                        SugarRecord.find(Callservice::class.java, "SERVICEID = ?", *queryValues)
                                    val callservice = callservices[0]
                                    val item = SugarRecord.findById(
                                        Callservice::class.java, callservice.id
                                    )
                                    item.message = endOfCall
                                    item.save()
                                }
                                if (!sharedPref.getBoolean(Conts.ISWAITINGCALLSET)) {
                                    val queryValues = arrayOf("5")
                                    val callservices: List<Callservice> =
                                        SugarRecord.find(Callservice::class.java, "SERVICEID = ?", *queryValues)
                                    val callservice = callservices[0]
                                    val item = SugarRecord.findById(
                                        Callservice::class.java, callservice.id
                                    )
                                    item.message = waitngCall
                                    item.save()
                                }
                                if (!sharedPref.getBoolean(Conts.ISDURINGCALLSET)) {
                                    val queryValues = arrayOf("6")
                                    val callservices: List<Callservice> =
                                        SugarRecord.find(Callservice::class.java, "SERVICEID = ?", *queryValues)
                                    val callservice = callservices[0]
                                    val item = SugarRecord.findById(
                                        Callservice::class.java, callservice.id
                                    )
                                    item.message = durngCall
                                    item.save()
                                }
                                // `msgList` is reloaded even when the adapter is not refreshed, so
                                // after a first launch the list can hold newer messages than the
                                // grid shows.
                                msgList = SugarRecord.listAll(Callservice::class.java)
                                if (isnotFirstTime) mAdapter.notifyData(msgList)
                            } else {
                                // A body with status false is handled by logging out and showing
                                // the server's message.
                                commonUtils.Logout(this@HomeActivity, this@HomeActivity)
                                Toast.makeText(this@HomeActivity, response.body()!!.message, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }

                // Network failures dismiss the loader and show a generic error; the stored rows
                // stay as they were.
                override fun onFailure(call: Call<ServiceMessageResponse>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(this@HomeActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        .show()
                }

            })
        }
        else{
            if (dialog.isShowing) dialog.dismiss()
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the server's subscription status and derives the `CANUSREACCESS` flag from it, then
     * switches services 6, 7 and 8 on or off and, when access is lost, shows the subscribe dialog
     * at most once.
     */
    private fun getUserPaidStatus(isnotFirstTime: Boolean) {
        if (commonUtils.isNetworkAvailable()) {
            dialog.show()
            val LoginDataStr = sharedPref.getDataFromPref(Conts.LONGINRESPONSE)
            val response: LoginResponse = Gson().fromJson(
                LoginDataStr,
                LoginResponse::class.java
            )
            val call = sbAppInterface.checkUserStatus(
                response.loginModel.token,
                response.loginModel.id
            )
            call.enqueue(object : Callback<CheckSubscription> {
                override fun onResponse(
                    call: Call<CheckSubscription>?, response: Response<CheckSubscription>
                ) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            if (response.body()!!.status) {
                                // The previous status is kept so that a change can be detected at
                                // the access check below.
                                val storedStatus = sharedPref.getDataFromPref(Conts.subscription_Status)
                                sharedPref.setDataInPref(
                                    Conts.subscription_Status,
                                    response.body()!!.subscriptionStatus
                                )
                                // With `is_free` "0", status "0" denies access and "1" or "2"
                                // grants it; with `is_free` "1" access is always granted. Any
                                // other value of either field leaves the flag as it was.
                                if (response.body()!!.is_free == "0") {
                                    if (response.body()!!.subscriptionStatus == "0") {
                                        sharedPref.setBoolean(Conts.CANUSREACCESS, false)
                                    }
                                    if (response.body()!!.subscriptionStatus == "1") {
                                        sharedPref.setBoolean(Conts.CANUSREACCESS, true)
                                    }
                                    if (response.body()!!.subscriptionStatus == "2") {
                                        sharedPref.setBoolean(Conts.CANUSREACCESS, true)
                                    }
                                } else if (response.body()!!.is_free == "1") {
                                    sharedPref.setBoolean(Conts.CANUSREACCESS, true)
                                }
                                // With access, services 6, 7 and 8 are switched back on only when
                                // the status differs from the stored one, e.g. a change from "0"
                                // to "1"; an unchanged status keeps the user's own on/off choices.
                                if (sharedPref.getBoolean(Conts.CANUSREACCESS)) {
                                    if (storedStatus != response.body()!!.subscriptionStatus) {
                                        changeServiceStatus("6", "true")
                                        changeServiceStatus("7", "true")
                                        changeServiceStatus("8", "true")
                                    }
                                }
                                // Without access, services 6, 7 and 8 are switched off on every
                                // response, while the dialog appears only once because
                                // `ISPURCHASEDIALOGSHOWN` is set before it is built.
                                if (!sharedPref.getBoolean(Conts.CANUSREACCESS)) {
                                    if (!sharedPref.getBoolean(Conts.ISPURCHASEDIALOGSHOWN)) {
                                        sharedPref.setBoolean(Conts.ISPURCHASEDIALOGSHOWN, true)
                                        builder.setTitle(R.string.app_name)
                                        if (sharedPref.getDataFromPref(Conts.subscription_Status) == "1") {
                                            builder.setMessage(getString(R.string.trial_period_expired))
                                        } else {
                                            builder.setMessage((getString(R.string.subscription_expired)))
                                        }

                                        builder.setIcon(R.mipmap.ic_launcher)
                                        builder.setPositiveButton(getString(R.string.subscrib_now)) { _: DialogInterface?, _: Int ->
                                            startActivity(Intent(this@HomeActivity, ProfileActivity::class.java))
                                        }
                                        alertDialog = builder.create()
                                        alertDialog.setCancelable(true)
                                        alertDialog.show()

                                    }
                                    changeServiceStatus("6", "false")
                                    changeServiceStatus("7", "false")
                                    changeServiceStatus("8", "false")
                                }

                            } else {
                                // A body with status false always removes access; an invalid-token
                                // message logs the user out, and otherwise the first `userId`
                                // error, if present, is shown.
                                sharedPref.setBoolean(Conts.CANUSREACCESS, false)
                                if (response.body()!!.message == "Invalid authentication token") {
                                    commonUtils.Logout(this@HomeActivity, this@HomeActivity)
                                } else {
                                    if (response.body()!!.errors != null && response.body()!!.errors.userId != null && response.body()!!.errors.userId.size > 0)
                                        Toast.makeText(
                                            this@HomeActivity, response.body()!!.errors.userId.get(0), Toast.LENGTH_SHORT
                                        ).show()

                                }

                            }

                        }
                        // Runs for every successful HTTP response, with or without a body, so
                        // service changes made above reach `msgList`.
                        msgList = SugarRecord.listAll(Callservice::class.java)
                        if (isnotFirstTime) mAdapter.notifyData(msgList)
                    }

                }

                override fun onFailure(call: Call<CheckSubscription>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(this@HomeActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        .show()
                }
            })
        } else Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sets `serviceon` on the first row whose `SERVICEID` equals the given id; when no row
     * matches, nothing changes. Both arguments are strings, the status being "true" or "false".
     */
    fun changeServiceStatus(serviceID: String, status: String) {
        val queryValues = arrayOf(serviceID)
        var callservices: List<Callservice> = ArrayList<Callservice>()
        callservices = SugarRecord.find(
            Callservice::class.java, "SERVICEID = ?", *queryValues
        )
        if (!callservices.isEmpty()) {
            val callservice = callservices[0] as Callservice
            // The row is loaded again by its database id so that `save` updates it in place.
            val item = SugarRecord.findById(Callservice::class.java, callservice.id)

            item.serviceon = status
            item.save()

        }
    }

    /**
     * Fetches the current advertisement and shows its HTML text and its image; empty fields leave
     * the matching view untouched.
     */
    private fun getAdvertise() {
        if (commonUtils.isNetworkAvailable()) {
            val call = sbAppInterface.getAdvertise()
            call.enqueue(object : Callback<Advertise> {
                override fun onResponse(
                    call: Call<Advertise>?, response: Response<Advertise>
                ) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            if (response.body()!!.status) {
                                // "&nbsp;" entities are stripped before the HTML is parsed.
                                // LinkMovementMethod makes the links in the text tappable.
                                if (response.body()!!.data.link.length != 0) {
                                    val strHtml = response.body()!!.data.link.replace("&nbsp;", "")
                                    val strMsg = SpannableString(Html.fromHtml(strHtml))
                                    tv_add.movementMethod = LinkMovementMethod.getInstance()
                                    tv_add.setText(strMsg)
                                }
                                // The image path is relative and is joined to `Conts.BASE_URL`;
                                // the image view becomes visible only when a path is present.
                                if (response.body()!!.data.image.length != 0) {
                                    iv_advertise.visibility = View.VISIBLE
                                    Glide.with(this@HomeActivity).load(
                                        Uri.parse(
                                            Conts.BASE_URL + response.body()!!.data.image
                                        )
                                    ).into(iv_advertise)
                                }

                            } else {
                                // A body with status false shows the server's message as a toast.
                                Toast.makeText(this@HomeActivity, response.body()!!.message, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Advertise>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Toast.makeText(this@HomeActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        .show()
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
     * Back first closes an open drawer; otherwise the screen finishes and both floating-icon
     * reminder services are stopped.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START)
        else {
            this.finish()
            stopService(Intent(this, ServiceReminderFloatingIcon::class.java))
            stopService(Intent(this, ServiceReminderFloatingIcon2::class.java))
        }
    }

    /**
     * Runs the selected drawer action after a 320 ms delay; the `isFinishing` check skips it if
     * the activity has started finishing in the meantime, and the drawer is closed first if it is
     * still open.
     */
    override fun onNavItemSelect(position: Int) {
        Handler().postDelayed(Runnable {
            if (!isFinishing) {
                if (navDrawer.isDrawerOpen(Gravity.START)) {
                    navDrawer.closeDrawer(Gravity.START)
                }
                // Positions follow `iconList` and `navMenuItem`: 0 language, 1 profile, 2 about, 3
                // share, 4 contact by email, 5 to 7 web pages, 8 logout.
                when (position) {
                    0 -> {
                        showChangeLangDialog()
                    }
                    1 -> {
                        startActivity(Intent(this, ProfileActivity::class.java))
                        drawerLayout.closeDrawer(Gravity.START)
                    }
                    2 -> {
                        intent = Intent(this, AboutUsActivity::class.java)
                        intent.putExtra(Conts.SERVICENAME, getString(R.string.about))
                        startActivity(intent)
                    }
                    // Shares the text stored from the "Share" server item through the system
                    // chooser; before `callServiceGet` has stored one, the stored value for that
                    // key is sent.
                    3 -> {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_TEXT, sharedPref.getDataFromPref(Conts.SHAREMESSAGE))
                        intent.type = "text/plain"
                        intent.putExtra(
                            Intent.EXTRA_SUBJECT, "You got to try out this mobile application"
                        )
                        startActivity(Intent.createChooser(intent, getString(R.string.share_using)))
                    }
                    4 -> {
                        sendEmail()
                    }
                    // Items 5, 6 and 7 reuse `WebViewActivity`, passing the drawer label as the
                    // title and a `Conts` API key that picks the page.
                    5 -> {
                        intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra(Conts.TITLE, itemList!![5])
                        intent.putExtra(Conts.API, Conts.APITerms)
                        startActivity(intent)
                    }
                    6 -> {
                        intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra(Conts.TITLE, itemList!![6])
                        intent.putExtra(Conts.API, Conts.APIPrivacy)
                        startActivity(intent)
                    }
                    7 -> {
                        intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra(Conts.TITLE, itemList!![7])
                        intent.putExtra(Conts.API, Conts.APICancellationPolicy)
                        startActivity(intent)
                    }
                    // Deleting every `Callservice` row before logging out makes the next
                    // `onCreate` seed the default services again.
                    8 -> {
                        SugarRecord.deleteAll(Callservice::class.java)
                        commonUtils.Logout(this, this)
                    }
                    else -> {}
                }
            }
        }, 320)
    }

    /**
     * Opens an email chooser prefilled with a feedback subject and a body that holds the user's
     * phone number, device model, app version and Android release with its SDK level.
     */
    private fun sendEmail() {
        val i = Intent(Intent.ACTION_SEND)
        val pnumber = Gson().fromJson(
            sharedPref.getDataFromPref(Conts.LONGINRESPONSE), LoginResponse::class.java
        ).loginModel.mobileNo
        val subject = " Please share with us any feedback you might have.\n" +
                "Phone Number: ${pnumber}\n" +
                "Device Type: Android(${android.os.Build.MODEL})\n" +
                "Application Version: 1.0.55\n" +
                "Android Version: ${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})"
        val receiver = arrayOf("support@feedback.example")
        i.data = Uri.parse("mailto:")
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_EMAIL, receiver)
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Controlled Reply app")
        i.putExtra(Intent.EXTRA_TEXT, subject)
        // If no chooser can be started, the exception's message is shown instead of crashing.
        try {
            startActivity(Intent.createChooser(i, "Choose Email Client..."))
        } catch (e: Exception) {
            Toast.makeText(this@HomeActivity, e.message, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * From API 23, where overlay permission is granted at runtime, sends the user to the screen
     * that grants it when the app lacks it, and marks the next resume as not a first-launch
     * refresh.
     */
    private fun askForSystemOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // On devices from one manufacturer, that vendor's own permission editor is tried
                // first; the standard overlay settings screen is used only when that editor does
                // not resolve.
                if ("xiaomi".lowercase(Locale.ROOT) == Build.MANUFACTURER.lowercase(Locale.ROOT)) {
                    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    intent.setClassName(
                        "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    )
                    intent.putExtra("extra_pkgname", packageName)
                    if (intent.resolveActivity(packageManager) != null) {
                        sharedPref.setBoolean(Conts.KEY_NOT_FIRST_LAUNCH, false)
                        startActivityForResult(intent, OVERLAY_PERMISSION)
                        return
                    }
                }

                // The `package:` URI opens the overlay setting for this app directly instead of
                // the list of all apps.
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)
                )
                sharedPref.setBoolean(Conts.KEY_NOT_FIRST_LAUNCH, false)
                startActivityForResult(intent, OVERLAY_PERMISSION)
            }
        }
    }

    // Restarts this screen once the overlay permission is granted, otherwise checks again after 500 ms.
    val runnable: Runnable = object : Runnable {
        override fun run() {
            if (Settings.canDrawOverlays(this@HomeActivity)) {
                finish()
                val intent = Intent(this@HomeActivity, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                handler.removeCallbacks(this)
            } else {
                handler.postDelayed(this, 500)
            }
        }
    }


    /**
     * When all four permissions are granted, starts `ContactFetchService` unless it is already
     * running; otherwise requests them, and the grant result calls this method again.
     */
    private fun checkPermissionAcpt() {
        if (!Permission()) {
            sharedPref.setBoolean(Conts.KEY_NOT_FIRST_LAUNCH, false)
            requestPermission()
        } else {
            if (!isMyServiceRunning(ContactFetchService::class.java)) {
                Log.d("PhonecallReceiver1", "initPermission:-->>> ")
                intent = Intent(this, ContactFetchService::class.java)
                startService(intent)
            }
        }
    }

    /**
     * Results come in the order of `requestPermission`'s array: phone state, SMS, contacts, call
     * log. Only when all four are granted does it run `checkPermissionAcpt` again to start the
     * contact service.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty()) {
                val readPhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val sendSms = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val contacts = grantResults[2] == PackageManager.PERMISSION_GRANTED
                val phoneLog = grantResults[3] == PackageManager.PERMISSION_GRANTED
                if (readPhoneState && sendSms && contacts && phoneLog) {
                    checkPermissionAcpt()
                } else {
                    Toast.makeText(this, getString(R.string.toast_permsion_denied), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * From API 23, asks the system to exempt the app from battery optimisation when it is not yet
     * exempt; a missing settings screen is caught and logged.
     */
    fun checkBtryOpt() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Devices whose `Build.MANUFACTURER` equals either of these two exact strings are
            // skipped; the comparison is case-sensitive.
            if (Build.MANUFACTURER == "oneplus" || Build.MANUFACTURER == "Google") {
                return
            }
            val packageName = packageName
            val pm = getSystemService(PowerManager::class.java)
            if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName)) {
                val intent = Intent()
                try {
                    sharedPref.setBoolean(Conts.KEY_NOT_FIRST_LAUNCH, false)
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Checks whether the given service class is running by comparing class names with every
     * service that `getRunningServices` returns.
     */
    private fun isMyServiceRunning(serviceClass: Class<ContactFetchService>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        for (service: ActivityManager.RunningServiceInfo in manager!!.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * The permission order here fixes the `grantResults` indexes read in
     * `onRequestPermissionsResult`.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG
            ), PERMISSION_REQUEST_CODE
        )
    }

    /**
     * True only when all four runtime permissions are granted.
     */
    private fun Permission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
        val result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
        val result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
        return (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Shows a radio dialog for English, Arabic and Hebrew. Saving a different language clears the
     * custom-message flags, fetches new default texts and restarts this screen with a cleared
     * task.
     */
    fun showChangeLangDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@HomeActivity)
        val inflater = this@HomeActivity.layoutInflater
        val dialogView = inflater.inflate(R.layout.custom_dialog_change_language, null)
        builder.setView(dialogView).setCancelable(false).create()
        val rg = dialogView.findViewById<View>(R.id.redio_gr) as RadioGroup
        val rEng = dialogView.findViewById<View>(R.id.rd_eng) as RadioButton
        val rAra = dialogView.findViewById<View>(R.id.rd_arabic) as RadioButton
        val rHeb = dialogView.findViewById<View>(R.id.rd_hebrew) as RadioButton
        val tvTitle = dialogView.findViewById<View>(R.id.tv_tile) as TextView
        val btO = dialogView.findViewById<View>(R.id.btnok) as Button
        val btc = dialogView.findViewById<View>(R.id.btncancel) as Button
        val currentLang: String? = sharedPref.getDataFromPref(Conts.USER_LANGUAGE)
        // An empty stored language preselects English; "iw" selects Hebrew and "ar" Arabic, and
        // any other value leaves no option checked.
        if (currentLang.equals("", true)) { //when user open app frst time.
            changeLanguage("en", tvTitle, btO, btc)
            rEng.isChecked = true
        } else {
            if (currentLang.equals("iw", true)) {
                changeLanguage("iw", tvTitle, btO, btc)
                rHeb.isChecked = true
            } else {
                if (currentLang.equals("en", true)) {
                    changeLanguage("en", tvTitle, btO, btc)
                    rEng.isChecked = true
                } else if (currentLang.equals("ar", true)) {
                    changeLanguage("ar", tvTitle, btO, btc)
                    rAra.isChecked = true
                }
            }
        }
        val alertDialog = builder.create()
        // With no option checked, `language` is the empty string, which `showChangeLangDialog`
        // later treats as English.
        btO.setOnClickListener { v: View? ->
            var language = ""
            language = if (rHeb.isChecked) "iw"
            else if (rEng.isChecked) "en"
            else if (rAra.isChecked) "ar"
            else ""
            // When the language changes, all four `IS...SET` flags are cleared so the texts
            // fetched in the new language overwrite rows 1, 3, 5 and 6, including messages the
            // user had set.
            if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE)!=language) {
                sharedPref.setBoolean(Conts.ISNOANSSET, false)
                sharedPref.setBoolean(Conts.ISENDOFCALLSET, false)
                sharedPref.setBoolean(Conts.ISWAITINGCALLSET, false)
                sharedPref.setBoolean(Conts.ISDURINGCALLSET, false)
                // Stored first, so the texts are fetched in the new language.
                sharedPref.setDataInPref(Conts.USER_LANGUAGE, language)
                callServiceGet(true)
            }

            // The language is saved whether or not it changed, and the screen is always restarted,
            // so the saved language is in place when this screen is recreated.
            changeLanguage(language, tvTitle, btO, btc)
            sharedPref.setDataInPref(Conts.USER_LANGUAGE, language)
            alertDialog.dismiss()
            // `FLAG_ACTIVITY_CLEAR_TASK` with `NEW_TASK` replaces every activity in the task with
            // a new `HomeActivity`.
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
        btc.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Sets the dialog's title and button labels from the current string resources.
     */
    private fun changeLanguage(
        lang: String, tvTitle: TextView, btO: Button, btnc: Button
    ) {
        tvTitle.text = getString(R.string.select_language)
        btO.text = getString(R.string.ok)
        btnc.text = getString(R.string.cancel)
    }

    private fun setAppLocale(localCode: String) {
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(Locale(localCode.lowercase(Locale.getDefault())))
        } else {
            conf.locale = Locale(localCode.lowercase(Locale.getDefault()))
        }
        res.updateConfiguration(conf, dm)
    }

    /**
     * Dismissing the loader here keeps a showing dialog from outliving its window after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        notFirstTime = sharedPref.getBoolean(Conts.KEY_NOT_FIRST_LAUNCH, true)
        if (dialog.isShowing) {
            dialog.dismiss()
        }

    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Every resume calls both endpoints with the current `KEY_NOT_FIRST_LAUNCH` value; that value
     * is true only after a grid tile was opened, so only then do the responses refresh the grid.
     */
    override fun onResume() {
        super.onResume()
        notFirstTime = sharedPref.getBoolean(Conts.KEY_NOT_FIRST_LAUNCH, false)
        callServiceGet(notFirstTime)
        getUserPaidStatus(notFirstTime)
        // Refreshes the drawer header from the stored login JSON, e.g. after a profile edit; a
        // parse error is ignored and the header keeps its old text.
        try {
            val LoginDataStr = sharedPref.getDataFromPref(Conts.LONGINRESPONSE)
            val gson = Gson()
            val response: LoginResponse = gson.fromJson(
                LoginDataStr, LoginResponse::class.java
            )

            tv_nav_name.text = response.loginModel.firstname + " " + response.loginModel.lastname
            tv_nav_number.text = response.loginModel.mobileNo
        } catch (ex: Exception) {

        }
    }

    /**
     * Checks whether the account is still active; a profile with status 0 shows a suspension toast
     * and logs the user out.
     */
    private fun getUserData() {
        // The loader is shown before the network check, and the offline branch dismisses it again.
        dialog.show()
        val LoginDataStr = sharedPref.getDataFromPref(Conts.LONGINRESPONSE)
        val gson = Gson()
        val response: LoginResponse = gson.fromJson(
            LoginDataStr, LoginResponse::class.java
        )

        if (commonUtils.isNetworkAvailable()) {
            val call = sbAppInterface.getUserProfile(
                response.loginModel.token, response.loginModel.id
            )
            call.enqueue(object : Callback<UserDetailResponse> {
                override fun onResponse(
                    call: Call<UserDetailResponse>,
                    response: Response<UserDetailResponse>
                ) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }

                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            if (response.body()!!.status) {
                                if (response.body()!!.userdetailModel.status == 0) {
                                    Toast.makeText(
                                        this@HomeActivity, getString(R.string.sorry_acc_suspended), Toast.LENGTH_SHORT
                                    ).show()
                                    commonUtils.Logout(this@HomeActivity, this@HomeActivity)
                                }

                            }
                        }
                    }
                }

                // A failed profile request only dismisses the loader, with no message to the user.
                override fun onFailure(call: Call<UserDetailResponse>, t: Throwable) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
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



    /**
     * Shared subscribe prompt for gated features: the trial-expired text when the stored status is
     * "1", otherwise the subscription-expired text; the positive button opens the profile screen.
     */
    fun AlertDialogshow() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.app_name)
        if (sharedPref.getDataFromPref(Conts.subscription_Status) == "1") {
            alertDialog.setMessage(getString(R.string.trial_period_expired))
        } else {
            alertDialog.setMessage((getString(R.string.subscription_expired)))
        }
        alertDialog.setIcon(R.mipmap.ic_launcher)
        alertDialog.setPositiveButton(getString(R.string.subscrib_now)) { _: DialogInterface?, _: Int ->
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        val alert: AlertDialog = alertDialog.create()
        alert.setCancelable(true)
        alert.show()
    }

    /**
     * Opens the screen for the tapped tile, indexed by grid position in `msgList`; positions 3 to
     * 6 need `CANUSREACCESS` and otherwise show the subscribe prompt.
     */
    override fun onClick(position: Int, tvServiceName: TextView) {
        // Set before leaving, so that the next `onResume` refreshes the grid with any changes made
        // on the opened screen.
        sharedPref.setBoolean(Conts.KEY_NOT_FIRST_LAUNCH, true)
        val callser = msgList[position]
        when (position) {
            // Positions 0, 2 and 3 share `CallServiceManageActivity`, which receives the service
            // id, its display name, its on/off status and its message; the tile label also turns
            // dark grey.
            0, 2,3 -> {
                tvServiceName.setTextColor(Color.DKGRAY)
                if (position == 3 && !sharedPref.getBoolean(Conts.CANUSREACCESS)) {
                    AlertDialogshow()
                }
                else {
                    val intent = Intent(this, CallServiceManageActivity::class.java)
                    intent.putExtra(Conts.SERVICEID, callser.serviceid)
                    intent.putExtra(Conts.SERVICENAME, commonUtils.ServiceName(callser.serviceid,this))
                    intent.putExtra(Conts.SERVICESTATUS, msgList[position].serviceon)
                    intent.putExtra(Conts.SERVICEMESSAGE, msgList[position].message)
                    startActivity(intent)
                }
            }
            // Position 1 uses `EndCallActivity` with the same four extras and no access check.
            1 -> {
                val intent = Intent(this, EndCallActivity::class.java)
                intent.putExtra(Conts.SERVICEID, callser.serviceid)
                intent.putExtra(Conts.SERVICENAME, commonUtils.ServiceName(callser.serviceid,this))
                intent.putExtra(Conts.SERVICESTATUS, msgList[position].serviceon)
                intent.putExtra(Conts.SERVICEMESSAGE, msgList[position].message)
                startActivity(intent)
            }
            // Positions 4, 5 and 6 open the ignore list, schedule and reply-to-number screens,
            // passing only the service id and status.
            4 -> {
                if (sharedPref.getBoolean(Conts.CANUSREACCESS)) {
                    val intent = Intent(this, IgnoreActivity::class.java)
                    intent.putExtra(Conts.SERVICEID, callser.serviceid)
                    intent.putExtra(Conts.SERVICESTATUS, msgList[position].serviceon)
                    startActivity(intent)
                } else {
                    AlertDialogshow()
                }
            }
            5 -> {
                if (sharedPref.getBoolean(Conts.CANUSREACCESS)) {
                    val intent = Intent(this, ScheduleActivity::class.java)
                    intent.putExtra(Conts.SERVICEID, callser.serviceid)
                    intent.putExtra(Conts.SERVICESTATUS, msgList[position].serviceon)
                    startActivity(intent)
                } else {
                    AlertDialogshow()
                }
            }
            6 -> {
                if (sharedPref.getBoolean(Conts.CANUSREACCESS)) {
                    val intent = Intent(this, ReplyToNumberActivity::class.java)
                    intent.putExtra(Conts.SERVICEID, callser.serviceid)
                    intent.putExtra(Conts.SERVICESTATUS, msgList[position].serviceon)
                    startActivity(intent)
                } else {
                    AlertDialogshow()
                }
            }
        }
    }
}
