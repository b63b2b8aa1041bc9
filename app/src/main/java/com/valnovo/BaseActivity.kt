/*
 * Sets up a base activity that fills its injected dependencies from the application's component on
 * creation and applies the user's saved language to the context before the activity is attached.
 * Subclasses must call super.onCreate before touching any injected field, because the lateinit
 * fields stay unset until inject runs.
 */
package com.valnovo

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import com.valnovo.common.CommonUtils
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import com.valnovo.common.Validation
import com.valnovo.rest.SBAppInterface
import com.google.gson.Gson
import java.util.Locale
import javax.inject.Inject
import retrofit2.Retrofit

open class BaseActivity : AppCompatActivity() {


    @Inject
    lateinit var sbAppInterface: SBAppInterface

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var commonUtils: CommonUtils

    @Inject
    lateinit var validation: Validation

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var sharedPref: SharedPref

    @Inject
    lateinit var retrofit: Retrofit


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to follow super.onCreate and come before subclass code that uses the
        // injected fields.
        super.onCreate(savedInstanceState)
        (application as SBApp).mNetComponent.inject(this)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        commonUtils.hideKeyboard(this)
        // Passing 0, 0 turns off the exit animation for back navigation.
        overridePendingTransition(0, 0)
    }

    /**
     * This runs before onCreate, so the language is read from the default preferences and not from
     * the injected ones. A missing USER_LANGUAGE falls back to "en", and the locale is set both as
     * the JVM default and on the context's resources.
     */
    override fun attachBaseContext(base: Context?) {
        if (base != null) {
            var lang: String = "en"
            val preferences = PreferenceManager.getDefaultSharedPreferences(base)
            val language = preferences.getString(Conts.USER_LANGUAGE,"en")
            lang = language.toString()
            val newLocale = Locale(lang)
            Locale.setDefault(newLocale)
            val res = base.resources
            val config: Configuration = res.configuration
            config.setLocale(newLocale)
            base.resources.updateConfiguration(config, base.resources.displayMetrics)
        }
        super.attachBaseContext(base)
    }

    fun setToolbarTitle(name: String) {
        // This throws if the activity has no action bar.
        supportActionBar!!.title = name
    }
}
