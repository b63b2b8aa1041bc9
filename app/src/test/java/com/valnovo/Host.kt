package com.valnovo

import android.content.pm.Signature
import android.provider.Settings
import backend.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the phone gives the app and Robolectric does not: a signed package, a device id, and the backend stand-in
 * (the build names the VM Dalvik, as a phone does). */
object Host {
    /** Started once per run on the port that sbapp.server (set by the build) names. */
    val backend: BackendServer by lazy {
        BackendServer.start(System.getProperty("sbapp.server").substringAfterLast(':').toInt())
    }

    fun install() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0123456789abcdef"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    }
}
