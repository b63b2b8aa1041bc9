/*
 * Receives Firebase Cloud Messaging callbacks. onCreate opens the Conts.SHAREDPREF preferences
 * file, onNewToken saves each refreshed token there, and onMessageReceived turns notification and
 * data payloads into system notifications through createNotification. createNotification builds
 * each notification with the launcher icon and, on Android O and later, registers the
 * high-importance channel it posts to. The channel fields are set at construction, so they exist
 * before any callback uses them.
 */
package com.valnovo.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.common.SharedPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private var sharedPref: SharedPref? = null
    var sharedPreference: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    companion object {
        private const val TAG = "MyFirebaseMsgService2"
    }

    override fun onCreate() {
        sharedPref = SharedPref(this)
        // onCreate runs before onNewToken or onMessageReceived, so the preference fields that
        // those callbacks dereference with !! are already set.
        sharedPreference = getSharedPreferences(Conts.SHAREDPREF, Context.MODE_PRIVATE)
        Log.e(TAG, "onCreate:====>" + sharedPref!!)
        super.onCreate()
    }

    override fun onNewToken(token: String) {


        Log.d(TAG, "onNewToken:===== $token")

        editor = sharedPreference!!.edit()
        editor!!.putString(Conts.FCMROKEN, token)
        editor!!.apply()

        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {

            Log.e(TAG, "From message notifi:: " + remoteMessage.notification!!.body)

           // Notification payloads get a fixed title, and only the body comes from the message.
           createNotification("Controlled reply", remoteMessage?.notification!!.body)

        }
        Log.d(TAG, "onMessageReceived: " + remoteMessage.data["body"])
        if (remoteMessage.data.isNotEmpty()) {
            if (remoteMessage.data.isNotEmpty()) {

                Log.d(TAG, "onMessageReceived:===?" + remoteMessage.data)
                // Data payloads take both title and body from their keys. When a message carries
                // both payload types, this second notification replaces the first.
                createNotification(remoteMessage.data["title"]!!, remoteMessage.data["body"])
            }
        }

        super.onMessageReceived(remoteMessage)

    }

    private fun createNotification(title: String, msg: String?) {

        val mContext = this
        var manager: NotificationManager
        val builder = NotificationCompat.Builder(mContext, "my_notification_channel")
            .setContentTitle(title)
            .setContentText(msg)
            .setAutoCancel(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "createNotification:==>> ")
            builder.setSmallIcon(R.mipmap.ic_launcher)
            val launcherIcon = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher) as BitmapDrawable
            builder.setLargeIcon(launcherIcon.bitmap)
        } else {
            Log.d(TAG, "createNotification:***>> ")
            builder.setSmallIcon(R.mipmap.ic_launcher)
        }

        // Add as notification
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            var channel: NotificationChannel? = null
            // Re-registering an existing channel id keeps the channel's settings as first created,
            // so the lights and vibration below only take effect the first time.
            channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

            channel!!.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait before the first vibration.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            manager.createNotificationChannel(channel)

            builder.setChannelId(channelId)
        }

        // The fixed id 11 means each new notification from this service replaces the previous one
        // instead of stacking.
        manager.notify(11, builder.build())
    }

    internal var channelId = "com.teco.autoreplay"
    internal var channelName: CharSequence = "Controlled Reply"
}
