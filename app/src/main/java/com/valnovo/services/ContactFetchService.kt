package com.valnovo.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.valnovo.activity.ContactListActivity

/**
 * Imports the phone's contacts into the CONTACT table off the main thread, the same import the
 * contact list's refresh runs, then stops itself.
 */
class ContactFetchService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread(Runnable {
            ContactListActivity.refreshContacts(contentResolver)
            stopSelf(startId)
        }).start()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
