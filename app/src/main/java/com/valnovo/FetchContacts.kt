/*
 * Runs the activity's contact refresh on a background thread while the activity's dialog is shown.
 * It then reloads all stored contacts sorted by name and passes them to the adapter together with
 * an ignored list.
 */
package com.valnovo

import android.os.AsyncTask
import com.valnovo.activity.ContactListActivity
import com.valnovo.model.Contact
import com.orm.SugarRecord

class FetchContacts(private val activity: ContactListActivity, val flag:Int) : AsyncTask<Void, Void, List<*>>() {
    override fun doInBackground(vararg params: Void): List<*> {
        activity.ContactRefresh()
        // The returned list is empty, and onPostExecute does not use it.
        return ArrayList<Any>()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        activity.dialog.show()
    }

    override fun onPostExecute(result: List<*>) {
        super.onPostExecute(result)

        if(activity.dialog.isShowing){

            activity.dialog.dismiss()
        }

        val ignoreearray = ArrayList<String>()

        val contact : List<Contact>
        // For flag 1 or 2 the query "where 1 = 0" returns no rows, so no contact counts as
        // ignored. Other flags load the contacts whose isignored column is "true".
        if (flag==1 || flag==2)
        {
             contact = SugarRecord.findWithQuery(Contact::class.java, "Select * from CONTACT where 1 = 0")
        }
        else{
            contact =
                SugarRecord.findWithQuery(Contact::class.java, "Select * from CONTACT where isignored = ?", "true")
        }

        val uncontact = SugarRecord.listAll(Contact::class.java)

        val list =  uncontact.sortedBy {
            it.contactname
        }.toMutableList()

        activity.contactadapter.notifyData(list,contact)


    }
}
