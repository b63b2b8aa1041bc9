/*
 * Shows the splash screen for one second, then routes the user. A logged-in user goes to the home
 * screen, except on four device makers, where the permission screen comes first until the
 * autostart flag is set. A user who is not logged in goes to the login screen. At each start it
 * also resets the purchase-dialog flag and logs a Base64 SHA digest of each signing signature. The
 * delayed routing lives on a handler that onDestroy clears.
 */
package com.valnovo.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SplashActivity : BaseActivity() {
    var TAG = "SPLASHACTIVITY"
    private var LICENSE_KEY: String? = null
    var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the other screens, there is no "en" fallback here; the locale is set only when a
        // language is stored.
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        }

        setContentView(R.layout.activity_splash)
        createHashKey()
        Log.e("Test", "test")
        // Cleared on every launch, so the purchase dialog counts as not yet shown in each new
        // session.
        sharedPref.setBoolean(Conts.ISPURCHASEDIALOGSHOWN, false)
        LICENSE_KEY = ""

        window.setBackgroundDrawableResource(R.drawable.bg_img)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The runnable runs after 1000 ms, and every branch starts one screen and finishes the
        // splash.
        handler.postDelayed(Runnable {
            if (sharedPref.getBoolean(Conts.ISLOGIN)) {

                // On these manufacturers the permission screen is shown until the autostart page was seen
                if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) ||
                    Build.MANUFACTURER.equals("huawei", ignoreCase = true) ||
                    Build.MANUFACTURER.equals("oppo", ignoreCase = true) ||
                    Build.MANUFACTURER.equals("vivo", ignoreCase = true)
                ) {
                    // Until the autostart page flag is true, these devices start the permission
                    // screen instead of the home screen.
                    if (!sharedPref.getBoolean(Conts.AUTOSTART_PAGE)) {
                        startActivity(Intent(this, PermissionActivity::class.java))
                        finish()
                    } else {
                        intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }


            } else {
                intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }, 1000)
    }

    // Leaving the splash screen within the second drops the pending start of the next screen.
    private val handler = Handler()

    override fun onDestroy() {
        // A null token removes every pending runnable and message on this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun createHashKey() {
        val info: PackageInfo
        try {
            info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            // One digest is logged per signature, under the tag "KeyHash:".
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }
}
