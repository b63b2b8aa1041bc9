/*
 * Screen that shows a title passed in through the intent and a fixed version label, with a back
 * button that closes it. Before the views are filled, the locale is set from the saved language,
 * or to English when none is stored.
 */
package com.valnovo.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        if(sharedPref.getDataFromPref(Conts.USER_LANGUAGE).length!=0){
            commonUtils
                .setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        }else{
            commonUtils.setLocale("en", this, false)
        }
        val servicename = intent.getStringExtra(Conts.SERVICENAME)
        findViewById<TextView>(R.id.tv_toolbar).text = servicename
        // The version number is a literal in this line, not read from the installed package.
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.version) + " : 1.0.55"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

    }
}
