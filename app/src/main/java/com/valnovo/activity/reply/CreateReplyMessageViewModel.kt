/*
 * Holds the contacts picked for an auto-reply and saves a new reply. saveData writes one
 * ReplyTable row and one ReplyToNumber row per selected contact, all stamped with the same
 * millisecond time. It then enqueues WorkManagerReplayToNumber with that time and the message, so
 * the worker can find exactly those rows. Contacts must be set or added before saveData runs,
 * because it reads the list's current value.
 */
package com.valnovo.activity.reply

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.valnovo.model.Contact
import com.valnovo.model.ReplyTable
import com.valnovo.model.ReplyToNumber
import kotlinx.coroutines.launch

class CreateReplyMessageViewModel : ViewModel() {

    private var _selectedContacts = MutableLiveData<MutableList<Contact>>()


    val selectedContacts: MutableLiveData<MutableList<Contact>>
        get() = _selectedContacts

    /**
     * postValue hands the copy to the main thread later, so reading selectedContacts right after
     * this call can still return the previous list.
     */
    fun setSelectedContacts(selectedContacts: List<Contact>) {
        _selectedContacts.postValue(selectedContacts.toMutableList())
    }

    /**
     * Appends to the existing list in place; a new LiveData value is set only when no list exists
     * yet.
     */
    fun addContact(contact: Contact) {
        if (_selectedContacts.value != null) {
            _selectedContacts.value!!.add(contact)
        } else {
            _selectedContacts.value = mutableListOf(contact)
        }
    }

    val showNumbersList = MutableLiveData(false)


    fun saveData(context: Context, message: String) {

        viewModelScope.launch {

            // One clock reading links the ReplyTable row, every ReplyToNumber row and the worker
            // input, so all three carry an equal timestamp.
            val syncTimeMilliSecond = System.currentTimeMillis()
            ReplyTable().apply {
                this.message = message
                timestamp = syncTimeMilliSecond
                // With no selection the count is stored as 0.
                countNumbers = selectedContacts.value?.size ?:0
                save()
            }


            val list = ArrayList<ReplyToNumber>()
            for (contact in selectedContacts.value!!) {
                val replyToNumber = ReplyToNumber()
                replyToNumber.mobileNumber = contact.contactno
                replyToNumber.contactName = contact.contactname
                replyToNumber.message = message
                replyToNumber.timeStamp = syncTimeMilliSecond
                replyToNumber.save()
                list.add(replyToNumber)
            }


            // The worker sends the message to every number saved with this timestamp
            val work: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(WorkManagerReplayToNumber::class.java).apply {
                    val dataBuilder = Data.Builder()
                    dataBuilder.putLong("timeStamp", syncTimeMilliSecond)
                    dataBuilder.putString("message", message)
                    setInputData(dataBuilder.build())
                }
                    .build()
            WorkManager.getInstance(context).enqueue(work)
        }

    }

}
