/*
 * Application class that first applies the saved language to the base context, and then in
 * onCreate starts Sugar ORM, Firebase and the Facebook SDK and builds the Dagger network
 * component. Other code reaches that component through getmNetComponent or through the static
 * instance. Because attachBaseContext runs before onCreate, the locale is in place before init.
 * The instance field is set only after init returns.
 */
package com.valnovo

import android.content.Context
import android.preference.PreferenceManager
import com.valnovo.common.Conts
import com.valnovo.dagger.component.DaggerNetComponent
import com.valnovo.dagger.component.NetComponent
import com.valnovo.dagger.module.APIModule
import com.valnovo.dagger.module.AppModule
import com.valnovo.dagger.module.NetModule
import com.valnovo.rest.ApiClient
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.orm.SugarApp
import com.orm.SugarContext
import java.util.Locale

class SBApp : SugarApp() {
    /**
     * Assigned only in init, so reading it before onCreate has run throws because it is lateinit.
     */
    lateinit var mNetComponent: NetComponent

    fun getmNetComponent(): NetComponent {
        return mNetComponent
    }

    override fun onCreate() {
        super.onCreate()
        init()
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        // Apply the saved app language before the base context is attached
        val pref =
            PreferenceManager.getDefaultSharedPreferences(base)
        // Falls back to "en" when no language has been saved. toString turns the nullable result
        // into a non-null String for the Locale constructor.
        val lang = pref.getString(Conts.USER_LANGUAGE, "en")
        val myLocale = Locale(lang.toString())
        Locale.setDefault(myLocale)
        val config = base.resources.configuration
        config.setLocale(myLocale)
        base.resources.updateConfiguration(config, base.resources.displayMetrics)
        super.attachBaseContext(base)

    }


    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun onTerminate() {
        super.onTerminate()
        SugarContext.terminate()
    }

    companion object {

        lateinit var instance: SBApp
    }

    private fun init() {
        SugarContext.init(this)
        FirebaseApp.initializeApp(this)
        FacebookSdk.sdkInitialize(this)
        // Binds the component to this application and to the ApiClient base URL. It is built after
        // the three SDKs are initialised.
        mNetComponent = DaggerNetComponent.builder()
            .appModule(AppModule(this))
            .netModule(NetModule(ApiClient.BASE_URL_APP))
            .aPIModule(APIModule())
            .build()

    }


}
