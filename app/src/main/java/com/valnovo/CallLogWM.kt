/*
 * Schedules a one-time background job after a call and sends a reply message when the call log
 * shows a recent call with a positive duration. startManager packs the call time, number and
 * message into the work input. doWork then queries the call log for entries newer than that time,
 * and getCallLogs inspects only the newest row before handing off to MessageUtils.sendMessage.
 */
package com.valnovo

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

class CallLogWM(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        fun startManager(application: Context,callTime: Long,number: String,message: String) {
            val data = Data.Builder()
            data.putLong("data", callTime)
            data.putString("number", number)
            data.putString("message", message)

            Log.d("CallLogWM","callTime "+callTime)

            val workRequest = OneTimeWorkRequest.Builder(CallLogWM::class.java).setInputData(data.build()).build()
            // Work is unique per call time, and APPEND queues a second request with the same time
            // behind the first instead of replacing it.
            WorkManager.getInstance(application).enqueueUniqueWork("callTime$callTime", ExistingWorkPolicy.APPEND, workRequest)
        }
    }

    private val TAG = "CallLogWM"

    override fun doWork(): Result {
        syncRecentData()
        return Result.success()
    }

    private fun syncRecentData() {
        // If no "data" value was supplied, the current time is used, so only calls logged after
        // about ten seconds ago can match.
        var callTime = inputData.getLong("data",System.currentTimeMillis())
        // look a little before the recorded call time
        callTime -= 10000

        Log.d(TAG,"callTime "+callTime)

        // For a callTime of 1000000 ms after the shift, the selection becomes DATE > 990000.
        val args = arrayOf(callTime.toString())

        val cursor = getCallCursor(applicationContext,android.provider.CallLog.Calls.DEFAULT_SORT_ORDER,android.provider.CallLog.Calls.DATE + " > ?",args)

        // An empty cursor is closed here, and a non-empty one is closed by getCallLogs.
        if (cursor != null && cursor.count > 0) {
            getCallLogs(cursor)
        } else {
            cursor?.close()
        }
    }

    private fun getCallCursor(
        context: Context,
        strOrder: String,
        selection: String,
        selectionArg: Array<String>
    ): Cursor? {

        var cursor: Cursor? = null

        // Without READ_CALL_LOG this returns null, which syncRecentData treats as no calls, so
        // nothing is sent.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
            return null

        // An empty selection queries the whole call log without filtering.
        if (!TextUtils.isEmpty(selection)) {
            cursor = context.contentResolver.query(
                android.provider.CallLog.Calls.CONTENT_URI,
                getCursorProjections(),
                selection,
                selectionArg,
                strOrder
            )
        } else {
            cursor = context.contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI,
                getCursorProjections(),null, null, strOrder)
        }
        return cursor

    }

    private fun getCursorProjections(): Array<String> {

        val list: ArrayList<String> = ArrayList<String>()
        list.add(android.provider.CallLog.Calls.NUMBER)
        list.add(android.provider.CallLog.Calls.DATE)
        list.add(android.provider.CallLog.Calls.TYPE)
        list.add(android.provider.CallLog.Calls.DURATION)
        return list.toTypedArray()
    }

    private fun getCallLogs(cursor: Cursor?) {

        // With DEFAULT_SORT_ORDER the first row is the newest matching call, and only that row is
        // read.
        if (cursor != null && cursor.count > 0) {
            cursor?.moveToFirst()
            if (!TextUtils.isEmpty(
                    cursor?.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER))
                )
            ) {
                var number =
                    cursor?.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER))
                if (!TextUtils.isEmpty(number)) {

                    val time =
                        cursor?.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE))
                    val duration =
                        cursor?.getLong(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION))

                    Log.d(TAG, "Number " + number + " date " + time + " duration " + duration)
                    // Only a call with a positive logged duration triggers a message.
                    if (duration!! > 0) {
                        val message = inputData.getString("message") ?: ""
                        // This val shadows the logged number, so the reply goes to the number
                        // given to startManager and not to the one read from the log.
                        val number = inputData.getString("number") ?: ""
                        MessageUtils.sendMessage(applicationContext,message,number)
                    }

                }
            }
        }
        cursor?.close()
    }

}
