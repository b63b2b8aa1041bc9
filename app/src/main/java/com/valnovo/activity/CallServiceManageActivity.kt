/*
 * Screen for editing one call service. It reads the service's name, id, on/off state and message
 * from the intent and shows them. Changes are written to every Callservice row whose SERVICEID
 * matches. The switch saves the on/off state to those rows at once, while submit saves the state
 * and the message together and then closes the screen. The service id also decides which note is
 * shown and which shared-preference flag submit sets, and the message box counts down from 140
 * characters.
 */
package com.valnovo.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.Callservice

class CallServiceManageActivity : BaseActivity() {

    private var serviceName: String = ""
    /**
     * Defaults to 0 when the intent has no id. Every SERVICEID query passes it as a string to
     * select the rows this screen edits.
     */
    private var serviceId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_service_manage)
        if(sharedPref.getDataFromPref(Conts.USER_LANGUAGE).length!=0){
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE),
                this, false)
        }else{
            commonUtils.setLocale("en",this,  false)
        }
        window.setBackgroundDrawableResource(R.drawable.bg_img)

        // The !! throws if the launching intent carries no service name, so callers must always
        // supply one.
        serviceName =  intent.getStringExtra(Conts.SERVICENAME)!!
        serviceId =  intent.getIntExtra(Conts.SERVICEID,0)
        val serviceStatus =  intent.getStringExtra(Conts.SERVICESTATUS)
        val serviceMsg =  intent.getStringExtra(Conts.SERVICEMESSAGE)
        // Ids 1 and 6 show the note, and for id 6 the note text is replaced below.
        if(serviceId==1){
            findViewById<LinearLayout>(R.id.line_note).visibility = View.VISIBLE
        }
        if(serviceId==6){
            findViewById<LinearLayout>(R.id.line_note).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_note).text = getString(R.string.during_call_message_note)
        }
        findViewById<TextView>(R.id.tv_toolbar).text = serviceName
        findViewById<EditText>(R.id.et_msg).setText(serviceMsg)
        // Remaining characters out of 140
        findViewById<TextView>(R.id.tv_text_count).text =" "+(140-(serviceMsg?.length ?: 0)) +" / 140 "
        // Only the exact string "false" turns the switch off, so a missing (null) status leaves it
        // on.
        findViewById<Switch>(R.id.switch_service).isChecked = serviceStatus != "false"
        ClickListner()
    }


    fun ClickListner(){
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        // Each matching row is reloaded by its id, given the switch's current state as the text
        // "true" or "false", and saved right away, without waiting for submit.
        findViewById<Switch>(R.id.switch_service).setOnCheckedChangeListener { buttonView, isChecked ->
            val calluserlst = java.util.ArrayList<Callservice>()
            calluserlst.addAll(com.orm.SugarRecord.find(Callservice::class.java, "SERVICEID = ?", serviceId.toString()))
            for(i in 0 until calluserlst.size){
                var calluser = com.orm.SugarRecord.findById(Callservice::class.java,calluserlst[i].id)
                if(findViewById<Switch>(R.id.switch_service).isChecked){
                    calluser.serviceon = "true"
                }else{
                    calluser.serviceon = "false"
                }
                calluser.save()
            }
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            submitClicked()
        }

        findViewById<EditText>(R.id.et_msg).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Recomputed from the whole text on every edit; for example, 140 typed characters
                // show " 0 / 140 ".
                findViewById<TextView>(R.id.tv_text_count).text = " " + (140-s.length) + " / 140 "
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun submitClicked() {

        val calluserlst = java.util.ArrayList<Callservice>()
        calluserlst.addAll(com.orm.SugarRecord.find(Callservice::class.java, "SERVICEID = ?", serviceId.toString()))

        // These flags are set before the message is checked. They stay set even if nothing is
        // saved.
        if(serviceId==1){
            sharedPref.setBoolean(Conts.ISNOANSSET,true)
        }
        if(serviceId==5){
            sharedPref.setBoolean(Conts.ISWAITINGCALLSET,true)
        }
        if(serviceId==6){
            sharedPref.setBoolean(Conts.ISDURINGCALLSET,true)
        }
        // If no rows match, the loop does nothing: no toast appears and the screen stays open.
        for(i in 0 until calluserlst.size){
            var calluser = com.orm.SugarRecord.findById(Callservice::class.java,calluserlst[i].id)
            calluser.serviceon = findViewById<Switch>(R.id.switch_service).isChecked.toString()
            // An empty message shows one toast per matching row and saves nothing, so the
            // serviceon value set just above is not stored either.
            if(findViewById<EditText>(R.id.et_msg).text.length==0){
                Toast.makeText(this, getString(R.string.message_cant_be_empty), Toast.LENGTH_SHORT).show()
            }else{
                calluser.message = findViewById<EditText>(R.id.et_msg).text.toString()
                calluser.save()
                commonUtils.hideKeyboard(this)
                // finish does not leave this method, so the loop goes on and saves the remaining
                // matching rows in the same pass.
                finish()
            }
        }

    }
}
