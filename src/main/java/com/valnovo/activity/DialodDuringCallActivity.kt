package com.valnovo.activity

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
        // The no-title feature has to be requested before setContentView; requesting window
        // features after the content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custome_dialog_during_call)
        // Falls back to English when no language has been stored.
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }

        // Loads only enabled records whose SERVICEID is "6"; both values are bound as strings,
        // matching how the columns are compared.
        msgList = SugarRecord.findWithQuery(Callservice::class.java, "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "6", "true")
        val list: List<Setting>? = SugarRecord.findWithQuery(Setting::class.java, "Select * from Setting where isselected = ?", "true")

        if (list != null) {
            findViewById<TextView>(R.id.tv_app1).text = list[0].getAppname()
            findViewById<TextView>(R.id.tv_app2).text = list[1].getAppname()
            // The names are read back from the views so that icon matching uses the same text the
            // click handlers read later.
            val app1 = findViewById<TextView>(R.id.tv_app1).text
            val app2 = findViewById<TextView>(R.id.tv_app2).text
            setIconsInDialog(app1.toString(), findViewById(R.id.iv_app1))
            setIconsInDialog(app2.toString(), findViewById(R.id.iv_app2))
        }

        // Both icons send the first matching record's message; only the target app differs.
        findViewById<ImageView>(R.id.iv_app1).setOnClickListener {
            val text = msgList[0].getMessage()
            // Lower-cased so the name matches the lowercase literals tested in onClickOfIcons.
            val appname: String = findViewById<TextView>(R.id.tv_app1).text.toString().toLowerCase()
            onClickOfIcons(appname, text!!)
            // The dialog closes after every tap, whether the app opened or an install toast was
            // shown.
            finish()
        }
        findViewById<ImageView>(R.id.iv_app2).setOnClickListener {
            val text = msgList[0].getMessage()
            val appname: String = findViewById<TextView>(R.id.tv_app2).text.toString().toLowerCase()
            onClickOfIcons(appname, text!!)
            finish()
        }
    }

    /**
     * Exact, case-sensitive match against the localized app names; an unmatched name leaves the
     * image unchanged.
     */
    fun setIconsInDialog(appName: String, imageView: ImageView) {
        if (appName == getString(R.string.whatsapp))
            imageView.setImageResource(R.drawable.whatsapp)
        if (appName == getString(R.string.messenger))
            imageView.setImageResource(R.drawable.messenger)
        if (appName == getString(R.string.telegram))
            imageView.setImageResource(R.drawable.telegram)
        if (appName == getString(R.string.skype))
            imageView.setImageResource(R.drawable.skype)
        if (appName == getString(R.string.slack))
            imageView.setImageResource(R.drawable.slack)
        if (appName == getString(R.string.viber))
            imageView.setImageResource(R.drawable.viber)
        if (appName == getString(R.string.snapchat))
            imageView.setImageResource(R.drawable.snapchat)
        if (appName == getString(R.string.wechat))
            imageView.setImageResource(R.drawable.wechat)
    }

    /**
     * Any name not listed here does nothing, but the caller still finishes the dialog.
     */
    fun onClickOfIcons(appname: String, text: String) {
        if (appname.equals("whatsapp")) {
            openWhatsApp(text)
        } else if (appname.equals("messenger")) {
            openFacebook(text)
        } else if (appname.equals("telegram")) {
            openTelegram(text)
        } else if (appname.equals("skype")) {
            openSkype(text)
        } else if (appname.equals("snapchat")) {
            openSnapchat(text)
        } else if (appname.equals("viber")) {
            openViber(text)
        } else if (appname.equals("slack")) {
            openSlack(text)
        } else if (appname.equals("wechat")) {
            openWechat(text)
        }
    }


    fun openWhatsApp(text: String) {
        val packageManager: PackageManager? = this.packageManager
        try {
            // The recipient comes from the PHONE_NUMBER extra of the intent that started this
            // dialog.
            val url = "http://api.whatsapp.com/send?phone=" + intent.getStringExtra(Conts.PHONE_NUMBER) + " &text=" + text
            val i: Intent? = Intent(Intent.ACTION_VIEW)
            i!!.data = Uri.parse(url)
            startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.install_whatsapp), Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun openFacebook(text: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        // The package restriction makes startActivity throw ActivityNotFoundException when
        // Messenger is absent, which the catch turns into a toast.
        intent.setPackage("com.facebook.orca")
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.install_facebook_messanger), Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun openTelegram(text: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        intent.setPackage("org.telegram.messenger")
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.install_telegram), Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun openSkype(message: String) {
        // Here the install is checked up front instead of catching the launch failure.
        if (!isAppInstalled(this, "com.skype.raider")) {
            Toast.makeText(this, getString(R.string.install_skype), Toast.LENGTH_LONG).show()
        } else {
            // The app's launcher intent is reused and turned into a text share.
            var intent = this.packageManager.getLaunchIntentForPackage("com.skype.raider")
            intent!!.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, message)
            intent.type = "text/plain"
            startActivity(intent)
        }
    }

    /**
     * Returns true when the package manager knows the package; NameNotFoundException means it is
     * not installed.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openSnapchat(text: String) {
        if (!isAppInstalled(this, "com.snapchat.android")) {
            Toast.makeText(this, getString(R.string.install_snapchat), Toast.LENGTH_LONG).show()
        } else {
            var sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
            // Targets one named Snapchat activity, and the share is wrapped in a chooser titled
            // share_using.
            sharingIntent.component = ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivity")
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)))
        }
    }
    fun openViber(text: String) {
        if (!isAppInstalled(this, "com.viber.voip")) {
            Toast.makeText(this, getString(R.string.install_viber), Toast.LENGTH_LONG).show()
        } else {
            var viberIntent = Intent(Intent.ACTION_SEND)
            viberIntent.setPackage("com.viber.voip");
            viberIntent.type = "text/plain"
            viberIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(viberIntent)
        }
    }
    fun openSlack(text: String) {
        if (!isAppInstalled(this, "com.Slack")) {
            Toast.makeText(this, getString(R.string.install_slack), Toast.LENGTH_LONG).show()
        } else {
            var sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            sendIntent.setPackage("com.Slack")
            // Any result is delivered with request code 1092.
            startActivityForResult(sendIntent, 1092)
        }
    }
    fun openWechat(text: String) {
        if (!isAppInstalled(this, "com.tencent.mm")) {
            Toast.makeText(this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show()
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // Starts WeChat in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setPackage("com.tencent.mm")
            startActivity(intent)
        }
    }
}
