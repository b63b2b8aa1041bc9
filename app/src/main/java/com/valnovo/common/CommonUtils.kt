/*
 * Shared Android helpers: a connectivity check, locale switching, a spinner dialog, keyboard
 * hiding, logout, service labels, a one-button alert, the device maker's autostart screen, and
 * sending a text through a messaging app. Sending starts at onClickOfIcons, which lower-cases the
 * app name and hands off to one open method. Each open method either checks the package first with
 * isAppInstalled and shows a toast when it is missing, or catches the failed start. Most of them
 * go through start, which adds a new-task flag when the context is not an Activity. The
 * companion's getNationalNumber stands alone and needs no instance.
 */
package com.valnovo.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.valnovo.R
import com.valnovo.activity.LoginActivity
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Helpers shared by the screens, the services and the receivers. The context given here is the
 * Application when injected, or the caller itself (a service, a receiver's context).
 */
class CommonUtils(private val context: Context) {

    /**
     * The result is true only when an active network exists and reports itself connected; with no
     * active network it is false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Applies lang to ctx's resources and as the default locale. Callers that need their strings
     * reloaded start the screen again themselves.
     */
    fun setLocale(lang: String, ctx: Context, restart: Boolean) {
        val locale = Locale(lang)
        // Setting the JVM default as well reaches locale-dependent formatting that does not go
        // through ctx's resources.
        Locale.setDefault(locale)
        val config: Configuration = ctx.resources.configuration
        config.setLocale(locale)
        // Pushing the changed configuration back is what makes later string lookups on ctx use the
        // new language.
        ctx.resources.updateConfiguration(config, ctx.resources.displayMetrics)
    }

    /**
     * A borderless spinner dialog. It is only built here; callers show and dismiss it.
     */
    fun createCustomLoader(ctx: Context, cancelable: Boolean): Dialog {
        val dialog = Dialog(ctx)
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(ctx))
        // A transparent window background leaves only the spinner visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(cancelable)
        // One flag controls both the back key and a touch outside, so the two always agree.
        dialog.setCanceledOnTouchOutside(cancelable)
        return dialog
    }

    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus is null when no view has focus, so a new View stands in to supply a window
        // token.
        val view: View = activity.currentFocus ?: View(activity)
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Ends the session: every stored preference is cleared, and LoginActivity opens as the only
     * screen.
     */
    fun Logout(ctx: Context, activity: Activity) {
        // Preferences are cleared before LoginActivity starts, so the new screen finds no stored
        // session.
        SharedPref(ctx).clearAllPref()
        val intent = Intent(ctx, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the back key
        // cannot return to a logged-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ctx.startActivity(intent)
        activity.finish()
    }

    /**
     * The label of a service card by its service id; an unknown id gives "".
     */
    fun ServiceName(serviceId: Int, ctx: Context): String {
        // Ids 2 and 4 are not mapped, so they give "" like any other unknown id.
        return when (serviceId) {
            1 -> ctx.getString(R.string.no_ans)
            3 -> ctx.getString(R.string.end_call)
            5 -> ctx.getString(R.string.waiting_call)
            6 -> ctx.getString(R.string.during_call)
            7 -> ctx.getString(R.string.ignorelist_title)
            8 -> ctx.getString(R.string.schedule)
            9 -> ctx.getString(R.string.reply_to_number)
            else -> ""
        }
    }

    fun CreateAlertDailog(ctx: Context, msg: String) {
        val builder = AlertDialog.Builder(ctx)
        // The title is always the app name, and the OK button only dismisses the dialog.
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Opens the maker's own autostart settings on the four makers SplashActivity sends here. Other
     * makers have no such screen, and nothing opens.
     */
    fun autostartPermission(activity: Activity) {
        val intent = Intent()
        // Locale.ROOT keeps the lower-casing independent of the device language, so a maker name
        // compares the same under every locale.
        when (Build.MANUFACTURER.lowercase(Locale.ROOT)) {
            "xiaomi" -> intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            "huawei" -> intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            "oppo" -> intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
            "vivo" -> intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            else -> return
        }
        // The named component may be absent from a given system build; the start failure is then
        // only logged and the caller carries on.
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("autostartPermission", e.toString())
        }
    }

    /**
     * Exact, case-sensitive match against the localized app names, read in the image view's own
     * context; an unmatched name leaves the image unchanged.
     */
    fun setIconsInDialog(appName: String, imageView: ImageView) {
        val ctx = imageView.context
        // These are separate ifs rather than else-ifs, so if two localized names were identical,
        // the last match would set the image.
        if (appName == ctx.getString(R.string.whatsapp))
            imageView.setImageResource(R.drawable.whatsapp)
        if (appName == ctx.getString(R.string.messenger))
            imageView.setImageResource(R.drawable.messenger)
        if (appName == ctx.getString(R.string.telegram))
            imageView.setImageResource(R.drawable.telegram)
        if (appName == ctx.getString(R.string.skype))
            imageView.setImageResource(R.drawable.skype)
        if (appName == ctx.getString(R.string.slack))
            imageView.setImageResource(R.drawable.slack)
        if (appName == ctx.getString(R.string.viber))
            imageView.setImageResource(R.drawable.viber)
        if (appName == ctx.getString(R.string.snapchat))
            imageView.setImageResource(R.drawable.snapchat)
        if (appName == ctx.getString(R.string.wechat))
            imageView.setImageResource(R.drawable.wechat)
    }

    /**
     * Opens the named app with message; number is the recipient for WhatsApp. The name is
     * lower-cased before it is matched, and any name not listed here does nothing.
     */
    fun onClickOfIcons(appName: String, message: String, ctx: Context, number: String?) {
        // For example, "WhatsApp" becomes "whatsapp" and takes the first branch. The match is
        // against fixed English names, unlike setIconsInDialog, which compares localized strings.
        val appname = appName.lowercase(Locale.ROOT)
        if (appname.equals("whatsapp")) {
            // Only this branch passes number; every other app gets just the message.
            openWhatsApp(message, number, ctx)
        } else if (appname.equals("messenger")) {
            openFacebook(message, ctx)
        } else if (appname.equals("telegram")) {
            openTelegram(message, ctx)
        } else if (appname.equals("skype")) {
            openSkype(message, ctx)
        } else if (appname.equals("snapchat")) {
            openSnapchat(message, ctx)
        } else if (appname.equals("viber")) {
            openViber(message, ctx)
        } else if (appname.equals("slack")) {
            openSlack(message, ctx)
        } else if (appname.equals("wechat")) {
            openWechat(message, ctx)
        }
    }

    /**
     * Started from a service or a receiver, an activity needs a task of its own.
     */
    private fun start(ctx: Context, intent: Intent) {
        // An Activity context keeps the new screen in the caller's own task.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /**
     * ctx defaults to the context given to the constructor, so a caller can pass only the text and
     * the number.
     */
    fun openWhatsApp(text: String, number: String?, ctx: Context = context) {
        try {
            // This is a plain ACTION_VIEW link, so any handler of the link, whether the app or a
            // browser, may open it.
            val url = "http://api.whatsapp.com/send?phone=" + number + " &text=" + text
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            start(ctx, i)
        } catch (e: Exception) {
            Toast.makeText(ctx, ctx.getString(R.string.install_whatsapp), Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun openFacebook(text: String, ctx: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        // setPackage limits resolution to that one package; if it is not installed, the start
        // throws ActivityNotFoundException and the catch below shows a toast.
        intent.setPackage("com.facebook.orca")
        try {
            start(ctx, intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(ctx, ctx.getString(R.string.install_facebook_messanger), Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun openTelegram(text: String, ctx: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        intent.setPackage("org.telegram.messenger")
        try {
            start(ctx, intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(ctx, ctx.getString(R.string.install_telegram), Toast.LENGTH_LONG)
                    .show()
        }
    }

    fun openSkype(message: String, ctx: Context) {
        // Here the install check comes before any start, so no exception path is needed for a
        // missing app.
        if (!isAppInstalled(ctx, "com.skype.raider")) {
            Toast.makeText(ctx, ctx.getString(R.string.install_skype), Toast.LENGTH_LONG).show()
        } else {
            var intent = ctx.packageManager.getLaunchIntentForPackage("com.skype.raider")
            // The package's launcher intent keeps its target, but its action is replaced with SEND
            // so the message arrives as shared text.
            intent!!.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, message)
            intent.type = "text/plain"
            start(ctx, intent)
        }
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        return try {
            // Only whether this call throws matters; the returned package info is discarded. A
            // missing package throws NameNotFoundException, which gives false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openSnapchat(text: String, ctx: Context) {
        if (!isAppInstalled(ctx, "com.snapchat.android")) {
            Toast.makeText(ctx, ctx.getString(R.string.install_snapchat), Toast.LENGTH_LONG).show()
        } else {
            var sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            // The subject is set to an empty string, and the message goes in EXTRA_TEXT.
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
            // The explicit component targets that activity directly. The intent is then wrapped in
            // a chooser titled share_using, and start flags the chooser when ctx is not an
            // Activity.
            sharingIntent.component = ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivity")
            start(ctx, Intent.createChooser(sharingIntent, ctx.getString(R.string.share_using)))
        }
    }

    fun openViber(text: String, ctx: Context) {
        if (!isAppInstalled(ctx, "com.viber.voip")) {
            Toast.makeText(ctx, ctx.getString(R.string.install_viber), Toast.LENGTH_LONG).show()
        } else {
            var viberIntent = Intent(Intent.ACTION_SEND)
            viberIntent.setPackage("com.viber.voip");
            viberIntent.type = "text/plain"
            viberIntent.putExtra(Intent.EXTRA_TEXT, text)
            start(ctx, viberIntent)
        }
    }

    fun openSlack(text: String, ctx: Context) {
        // Package names are compared exactly, so the capital S in this name matters.
        if (!isAppInstalled(ctx, "com.Slack")) {
            Toast.makeText(ctx, ctx.getString(R.string.install_slack), Toast.LENGTH_LONG).show()
        } else {
            var sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            sendIntent.setPackage("com.Slack")
            // From an activity, any result is delivered with request code 1092.
            if (ctx is Activity) ctx.startActivityForResult(sendIntent, 1092) else start(ctx, sendIntent)
        }
    }

    fun openWechat(text: String, ctx: Context) {
        if (!isAppInstalled(ctx, "com.tencent.mm")) {
            Toast.makeText(ctx, ctx.getString(R.string.install_wechat), Toast.LENGTH_LONG).show()
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // This method sets NEW_TASK itself and calls ctx.startActivity directly instead of
            // start, so the flag is set even when ctx is an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setPackage("com.tencent.mm")
            ctx.startActivity(intent)
        }
    }

    companion object {

        /**
         * The number as dialled inside its own country, digits only: "+972 50-123-4567" gives
         * "0501234567". A number without a country code cannot be parsed and is returned unchanged.
         */
        @JvmStatic
        fun getNationalNumber(number: String): String {
            // getInstance returns the library's shared instance, so repeated calls do not build
            // new metadata.
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            return try {
                // The region "ZZ" means unknown, so parsing succeeds only when the number carries
                // a leading + and country code. NATIONAL formatting adds the trunk prefix and
                // separators, and the regex then strips every non-digit.
                phoneNumberUtil.format(phoneNumberUtil.parse(number, "ZZ"), PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                    .replace(Regex("[^0-9]"), "")
            } catch (e: Exception) {
                // Any parse or format failure returns the input exactly as given.
                number
            }
        }
    }
}
