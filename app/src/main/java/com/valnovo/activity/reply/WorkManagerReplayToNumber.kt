/*
 * Runs in the background and sends one stored reply message to every ReplyToNumber row that shares
 * the timestamp passed in its input data.
 */
package com.valnovo.activity.reply

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valnovo.MessageUtils
import com.valnovo.model.ReplyToNumber
import com.orm.SugarRecord

class WorkManagerReplayToNumber(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {

        // A missing timestamp falls back to 0 and a missing message to an empty string; success is
        // returned once the loop finishes.
        val replyToNumbers = SugarRecord.find(
            ReplyToNumber::class.java, "time_stamp = ?", inputData.getLong("timeStamp",0).toString())
        val message  = inputData.getString("message") ?:""

        for(data in replyToNumbers) {
            MessageUtils.sendMessage(applicationContext,message,data.mobileNumber.toString())
        }

        return Result.success()
    }
}
