/*
 * Shows a dialog without a title bar that offers two apps to reply through during a call, then
 * sets the screen's language from the stored preference, falling back to "en". It loads the
 * message of the matching switched-on call service and the selected Setting rows. Tapping either
 * icon passes that app's lowercased name, the message and the PHONE_NUMBER extra to
 * onClickOfIcons, then closes the dialog.
 */
package com.valnovo.activity

import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import com.valnovo.model.Setting
import com.orm.SugarRecord

class DialodDuringCallActivity : BaseActivity() {
    lateinit var msgList: List<Callservice>
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView on the next line, which
        // Android requires.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custome_dialog_during_call)
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }

        // Both values are bound as strings, so SERVICEON must hold the text "true". Both click
        // handlers read only the first matching row's message.
        msgList = SugarRecord.findWithQuery(Callservice::class.java, "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "6", "true")
        val list: List<Setting>? = SugarRecord.findWithQuery(Setting::class.java, "Select * from Setting where isselected = ?", "true")

        if (list != null) {
            // The first two selected Setting rows, in query order, fill the two slots. The icons
            // are then chosen from the names just written.
            findViewById<TextView>(R.id.tv_app1).text = list[0].appname
            findViewById<TextView>(R.id.tv_app2).text = list[1].appname
            val app1 = findViewById<TextView>(R.id.tv_app1).text
            val app2 = findViewById<TextView>(R.id.tv_app2).text
            commonUtils.setIconsInDialog(app1.toString(), findViewById(R.id.iv_app1))
            commonUtils.setIconsInDialog(app2.toString(), findViewById(R.id.iv_app2))
        }

        findViewById<ImageView>(R.id.iv_app1).setOnClickListener {
            val text = msgList[0].message
            val appname: String = findViewById<TextView>(R.id.tv_app1).text.toString().toLowerCase()
            commonUtils.onClickOfIcons(appname, text!!, this, intent.getStringExtra(Conts.PHONE_NUMBER))
            finish()
        }
        findViewById<ImageView>(R.id.iv_app2).setOnClickListener {
            val text = msgList[0].message
            val appname: String = findViewById<TextView>(R.id.tv_app2).text.toString().toLowerCase()
            commonUtils.onClickOfIcons(appname, text!!, this, intent.getStringExtra(Conts.PHONE_NUMBER))
            finish()
        }
    }
}
