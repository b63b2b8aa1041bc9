/*
 * Edits one call service, given by intent extras, and stores how its end-of-call message is timed.
 * onCreate fills the form from the extras and calls ClickListner, which restores the delay mode
 * and wires the listeners. The ISDELAY flag is written by onImmediately and onDelay as soon as a
 * radio button is used. Submit reads the mode from preferences rather than from the radio buttons.
 * The switch listener updates every row with the service's SERVICEID, while submit updates only
 * the first such row.
 */
package com.valnovo.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import com.orm.SugarRecord

/* Lets the user edit the end-of-call message of a service, switch the service on or off
   and choose whether it is sent immediately or after a delay.
   Inherits BaseActivity for common functionality and applies the user's selected language. */
class EndCallActivity : BaseActivity() {

    /**
     * Comes from the SERVICEID extra, defaulting to 0. Queries compare it as a string.
     */
    var serviceId: Int = 0
    var serviceName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // localization of screen based on user current selected language
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }

        setContentView(R.layout.activity_end_call)
        window.setBackgroundDrawableResource(R.drawable.bg_img)

        // The SERVICENAME extra is required; !! throws if it is absent.
        serviceName = intent.getStringExtra(Conts.SERVICENAME)!!
        serviceId = intent.getIntExtra(Conts.SERVICEID, 0)
        val isOn: String? = intent.getStringExtra(Conts.SERVICESTATUS)
        val serviceMessage: String? = intent.getStringExtra(Conts.SERVICEMESSAGE)
        val note = findViewById<View>(R.id.note) as TextView
        val on_off = findViewById<View>(R.id.onOff) as TextView
        val noteDeatilsE = findViewById<View>(R.id.noteDetails) as TextView
        note.text = getString(R.string.note)
        on_off.text = getString(R.string.on_off)
        noteDeatilsE.text = this.getString(R.string.end_of_call_note)
        // Only the exact string "false" unchecks the switch. A missing extra (null) or "true"
        // leaves it on.
        findViewById<Switch>(R.id.switch_service).isChecked = isOn != "false"
        findViewById<TextView>(R.id.tv_toolbar).text = serviceName
        findViewById<EditText>(R.id.et_msg).setText(serviceMessage)
        ClickListner()
    }

    /**
     * Runs after onCreate has set the switch, so that initial isChecked does not reach the change
     * listener and write to the database.
     */
    fun ClickListner() {
        if (sharedPref.getBoolean(Conts.ISDELAY)) {
            findViewById<RadioButton>(R.id.rbDelay).isChecked = true
            findViewById<LinearLayout>(R.id.line_Delay).visibility = View.VISIBLE
            // The stored delay is shown as a number, for example 0 when none was saved.
            findViewById<EditText>(R.id.et_delay_end_call).setText(sharedPref.getInt(Conts.DELAYTIME).toString())
        } else {
            findViewById<RadioButton>(R.id.rbImmediately).isChecked = true
            findViewById<LinearLayout>(R.id.line_Delay).visibility = View.GONE
            findViewById<EditText>(R.id.et_delay_end_call).setText("")
        }
        // Each toggle reloads every row with this SERVICEID by id and saves serviceon as the text
        // "true" or "false".
        findViewById<Switch>(R.id.switch_service).setOnCheckedChangeListener { _, _ ->
            val callserviceList: List<Callservice> = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", serviceId.toString())
            for (i in callserviceList.indices) {
                val callService: Callservice? = SugarRecord.findById(Callservice::class.java, callserviceList[i].getId())
                if (findViewById<Switch>(R.id.switch_service).isChecked) {
                    callService!!.serviceon = "true"
                } else {
                    callService!!.serviceon = "false"
                }
                callService.save()
            }
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Immediate mode, like an empty delay field, stores a delay of 0.
            if (sharedPref.getBoolean(Conts.ISDELAY)) {
                // For example, "15" stores 15, while "abc" stores 0.
                sharedPref.setInt(Conts.DELAYTIME, findViewById<EditText>(R.id.et_delay_end_call).text.toString().toIntOrNull() ?: 0)
            } else {
                sharedPref.setInt(Conts.DELAYTIME, 0)
            }
            val callserviceList: List<Callservice> = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", serviceId.toString())
            // The delay preference above is written even when the empty-message check below
            // rejects the submit. The switch state is saved only together with the message.
            val callService: Callservice? = SugarRecord.findById(Callservice::class.java, callserviceList[0].getId())
            callService!!.serviceon = findViewById<Switch>(R.id.switch_service).isChecked.toString()
            val text = findViewById<EditText>(R.id.et_msg).text
            if (text.isEmpty()) {
                Toast.makeText(this, getString(R.string.message_cant_be_empty), Toast.LENGTH_SHORT).show()
            } else {
                // Marks that an end-of-call message has been saved; it is set only on the success
                // path.
                sharedPref.setBoolean(Conts.ISENDOFCALLSET, true)
                callService.message = findViewById<EditText>(R.id.et_msg).text.toString()
                callService.save()
                commonUtils.hideKeyboard(this)
                finish()
            }
        }
        findViewById<EditText>(R.id.et_msg).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter shows 140 minus the current length. For example, 25 characters give
                // " 115 / 140 ".
                findViewById<TextView>(R.id.tv_text_count).text = " " + (140 - s.length) + " / 140 "
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Switching the mode persists ISDELAY at once, so it stays changed even if the user leaves
     * with back instead of submitting.
     */
    fun onImmediately(view : View){
        findViewById<LinearLayout>(R.id.line_Delay).visibility = View.GONE
        sharedPref.setBoolean(Conts.ISDELAY,false)
    }
    fun onDelay(view : View){
        findViewById<LinearLayout>(R.id.line_Delay).visibility = View.VISIBLE
        sharedPref.setBoolean(Conts.ISDELAY,true)
        // The field is refilled with the stored delay, replacing any value typed before.
        findViewById<EditText>(R.id.et_delay_end_call).setText(sharedPref.getInt(Conts.DELAYTIME).toString())
    }
}
