/*
 * Shows the saved auto-reply messages and a switch that turns a call service on or off. onCreate
 * applies the saved language, or English when none is set, builds the adapter and reads the
 * service id and status from the launching intent. onResume reloads every ReplyTable row and shows
 * either the empty view or the list. It also registers an SMS event receiver, which onPause
 * removes again. While registered, the receiver refreshes the adapter, and the switch writes its
 * state into every Callservice row for the service id.
 */
package com.valnovo.activity.reply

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
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.adapter.ReplyToNumberAdapter
import com.valnovo.common.Conts
import com.valnovo.databinding.ActivityReplyToNumberBinding
import com.valnovo.model.Callservice
import com.valnovo.model.ReplyTable
import com.orm.SugarRecord

class ReplyToNumberActivity : BaseActivity() {
    /**
     * Read from the launching intent and left at 0 when the extra is missing; the switch uses it
     * to find Callservice rows.
     */
    var serviceId:Int = 0
    private lateinit var binding: ActivityReplyToNumberBinding
    internal lateinit var mAdapter:ReplyToNumberAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView( this, R.layout.activity_reply_to_number)

        if(sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty())
        {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE),this,false)
        }
        else{
            commonUtils.setLocale("en",this,false)
        }

        val items = SugarRecord.listAll(ReplyTable::class.java)
        mAdapter = ReplyToNumberAdapter(this, items)
        val serviceStatus=intent.getStringExtra(Conts.SERVICESTATUS)
        serviceId=intent.getIntExtra(Conts.SERVICEID,0)


        val switchReply=findViewById<View>(R.id.switch_reply) as Switch
        // Only the exact string "false" leaves the switch off; a missing extra or any other value
        // turns it on.
        switchReply.isChecked = serviceStatus != "false"

        window.setBackgroundDrawableResource(R.drawable.bg_img)

        findViewById<TextView>(R.id.tv_toolbar).setText(getString(R.string.reply_to_number))

        ClickListner()
    }

    override fun onResume() {
        super.onResume()

        val replyTableList = SugarRecord.listAll(ReplyTable::class.java)

        // The list is rebuilt each time the screen returns, so messages added in
        // CreateReplyMessageActivity appear without restarting this screen.
        if (replyTableList.size == 0) {
            findViewById<LinearLayout>(R.id.line_blank_reply).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_reply).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.line_blank_reply).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_reply).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_reply).layoutManager = LinearLayoutManager(this)

            mAdapter = ReplyToNumberAdapter(this, replyTableList)
            findViewById<RecyclerView>(R.id.rv_reply).adapter = mAdapter
        }

        // Registered here and unregistered in onPause, so the receiver only runs while the screen
        // is in the foreground and each registration has one matching unregistration.
        val intentFilter = IntentFilter("sms_event")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverSms, intentFilter)

    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSms)
        super.onPause()
    }

    private val receiverSms = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only broadcasts that carry a scheduled id cause a reload; onCreate always sets
            // mAdapter before onResume registers this receiver.
            if(intent!=null && intent.extras!=null && intent.hasExtra(Conts.SCHEDULEDID)) {
                val items = SugarRecord.listAll(ReplyTable::class.java)
                mAdapter.notifyAdapter(items)
            }
        }
    }


    fun ClickListner(){

        val switchReply=findViewById<View>(R.id.switch_reply) as Switch
        // Both listener arguments are ignored and the state is read back from switchReply itself.
        // Each row matching serviceId is reloaded by its id, given serviceon as the string "true"
        // or "false", and saved.
        switchReply.setOnCheckedChangeListener { _, _ ->

            val callAutoReplyList = SugarRecord.find(
                Callservice::class.java,
                "SERVICEID = ?", *arrayOf(serviceId.toString()))

            for (i in callAutoReplyList.indices) {

                val instance =
                    SugarRecord.findById(Callservice::class.java, callAutoReplyList[i].id)
                if (switchReply.isChecked) {
                    instance.serviceon = "true"
                } else {
                    instance.serviceon = "false"
                }
                instance.save()
            }

        }

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.btn_add_new_message).setOnClickListener {
                startActivity(
                    Intent(
                        this,
                        CreateReplyMessageActivity::class.java,
                    )
                )

        }



    }


}
