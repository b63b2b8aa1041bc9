/*
 * Lists the schedules stored in the Sugar database and keeps the on/off switch and a stored
 * Callservice row in step with whether any schedule exists. onCreate sets the locale, builds a
 * first adapter and sets the switch from an intent extra. onResume reloads the list, writes the
 * service state, and switches between the empty view and the list. It then attaches a fresh
 * adapter and registers a local receiver that onPause unregisters. While registered, the receiver
 * reloads the adapter whenever an "sms_event" broadcast carries a schedule id.
 */
package com.valnovo.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.adapter.ScheduleAdapter
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import com.valnovo.model.Schedule
import com.orm.SugarRecord

class ScheduleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)

        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }
        // Assigning here ensures mAdapter is set before anything can use it; the list view gets an
        // adapter only in onResume.
        mAdapter = ScheduleAdapter(this, SugarRecord.listAll(Schedule::class.java))
        val status = intent.getStringExtra(Conts.SERVICESTATUS)

        // Any value but "false", a missing extra included, checks the switch, and onResume then
        // overwrites it from the stored schedules.
        findViewById<Switch>(R.id.switch_schedule).isChecked = status != "false"
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        findViewById<TextView>(R.id.tv_toolbar).text = getString(R.string.schedule)
        ClickListner()
    }

    override fun onResume() {
        super.onResume()
        val scheduleList = SugarRecord.listAll(Schedule::class.java)
        // Takes the first row whose SERVICEID is "8"; such a row must exist, since index 0 of an
        // empty result throws.
        val service = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", "8")[0]

        // The row is loaded again by id, and that copy is edited and saved.
        val serviceupdate =
            SugarRecord.findById(Callservice::class.java, service.id)

        // The schedule service is on exactly when at least one schedule exists
        if (scheduleList.isNotEmpty()) {
            serviceupdate.serviceon = "true"
            findViewById<Switch>(R.id.switch_schedule).isChecked = true
        } else {
            serviceupdate.serviceon = "false"
            findViewById<Switch>(R.id.switch_schedule).isChecked = false
        }
        // Written on every resume, even when the state did not change.
        serviceupdate.save()
        if (scheduleList.isEmpty()) {
            findViewById<LinearLayout>(R.id.line_blank_schedule).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_schedule).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.line_blank_schedule).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_schedule).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_schedule).layoutManager =
                LinearLayoutManager(this)
            // A new adapter is built on each resume from the freshly loaded list.
            mAdapter = ScheduleAdapter(this, scheduleList)
            findViewById<RecyclerView>(R.id.rv_schedule).adapter = mAdapter
        }
        // Paired with the unregister in onPause, so broadcasts arrive only while this screen is in
        // the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiverSms, IntentFilter("sms_event")
        )
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSms)
        super.onPause()
    }


    fun ClickListner() {
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.btn_add_new_message).setOnClickListener {
            startActivity(Intent(this, NewMessageActivity::class.java))
        }


    }

    /**
     * Set in onCreate and replaced on each resume; the receiver calls whichever adapter is
     * current.
     */
    internal lateinit var mAdapter: ScheduleAdapter

    private val receiverSms: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                // Only broadcasts with a schedule id extra trigger a reload, and all schedules are
                // read from the database rather than the one the extra names.
                if (intent.extras != null && intent.hasExtra(Conts.SCHEDULEDID)) {
                    mAdapter.notifyAdapter(SugarRecord.listAll(Schedule::class.java))
                }
            }
        }
    }
}
