package com.valnovo

import android.content.pm.Signature
import backend.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the phone gives the app and Robolectric does not: a signed package, and the backend stand-in. */
object Host {
    /** Started once per run on the port that sbapp.server (set by the build) names. */
    val backend: BackendServer by lazy {
        BackendServer.start(System.getProperty("sbapp.server").substringAfterLast(':').toInt())
    }

    fun install() {
        // On a phone (Dalvik) Retrofit calls back on the main thread; it chooses so once, by the VM's name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, Host::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0123456789abcdef"))
    }
}
