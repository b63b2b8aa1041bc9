/*
 * Shows the locally stored contacts in a searchable list and hands a tapped contact or a selection
 * back to the caller. The integer flag in the launching intent picks the behaviour. onCreate loads
 * every stored Contact sorted by name and posts it to liveDataContact, whose observer builds a new
 * ContactListAdapter for each list, so the first load and search results take the same path.
 * ClickListner wires the back, done, refresh and search controls, and onBackPressed packs the
 * result for the flag before finishing. The companion's refreshContacts copies phone numbers from
 * the platform contacts provider into the CONTACT table, skipping numbers already stored.
 */
package com.valnovo.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnovo.BaseActivity
import com.valnovo.FetchContacts
import com.valnovo.R
import com.valnovo.adapter.ContactListAdapter
import com.valnovo.adapter.IgnoreListAdapter
import com.valnovo.common.Conts
import com.valnovo.model.Contact
import com.orm.SugarRecord
import java.io.Serializable
import java.util.ArrayList

class ContactListActivity : BaseActivity(), ContactListAdapter.ClickContact{
    /**
     * The list on screen comes only from here: each value posted makes the observer in onCreate
     * build a fresh adapter.
     */
    val liveDataContact = MutableLiveData<List<Contact>>()
    internal lateinit var mAdapter: IgnoreListAdapter
    lateinit var dialog : Dialog
    lateinit var contact : List<Contact>
    lateinit var contactList: List<Contact>
    lateinit var selectedContact: List<Contact>
    var sortedList:List<Contact> = ArrayList()
    lateinit var contactadapter: ContactListAdapter
    /**
     * Mode read from the intent extra. With 1, the tapped contact is returned and done is hidden.
     * With 2, the adapter's selection is returned. With 0, done also rewrites the ignore marks.
     */
    var  flag = 0
    var scheduleContact: Contact? = null
    /**
     * Adapter callback for a tapped row; the contact is kept so onBackPressed can return it when
     * flag is 1.
     */
    override fun ClickListner(contact: Contact) {
        scheduleContact = contact
        onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        if(sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()){
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this ,false)
        }else{
            commonUtils.setLocale("en", this,false)
        }


        // Defaults to 0 when the extra is missing.
        flag = intent.getIntExtra(Conts.FLAGCONTACT,0)
        window.setBackgroundDrawableResource(R.drawable.bg_img)
        // The loader is created and hidden at once so the lateinit dialog is set before the done
        // handler or onBackPressed use it.
        dialog = commonUtils.createCustomLoader(this, false)
        dialog.dismiss()
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("pref_name", MODE_PRIVATE)
        val isInstalled = sharedPreferences.getBoolean("installed", false)
        if (!isInstalled) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("installed", true)
            editor.commit()
        }
        // Must follow setContentView because it looks up views by id; this no-argument overload is
        // separate from the adapter callback above.
        ClickListner()
        contactList = SugarRecord.listAll(Contact::class.java);
        // Sorted by contactname, so stored names "Zoe" and "Adam" appear as "Adam", "Zoe".
        sortedList = contactList.sortedBy { it.contactname }.toMutableList()
        findViewById<RecyclerView>(R.id.rv_contact).layoutManager = LinearLayoutManager(this , LinearLayoutManager.VERTICAL, false)
        if (flag == 1){
            findViewById<TextView>(R.id.tv_done).visibility= View.GONE
        }
        // For modes 1 and 2 the condition 1 = 0 matches no row, giving an empty preselection. Mode
        // 0 preselects contacts whose isignored column holds the string "true".
        selectedContact = if (flag == 1 || flag == 2) {
            SugarRecord.findWithQuery(
                Contact::class.java,
                "Select * from CONTACT where 1 = 0"
            )
        } else {
            SugarRecord.findWithQuery(
                Contact::class.java,
                "Select * from CONTACT where isignored = ?",
                "true"
            )
        }
        liveDataContact.value = sortedList
        // Tied to this activity's lifecycle; every emission, filter results included, replaces the
        // RecyclerView's adapter.
        liveDataContact.observe(this) { list ->
             contactadapter = ContactListAdapter(
                        this ,flag,this ,list,selectedContact)
            findViewById<RecyclerView>(R.id.rv_contact).adapter = contactadapter

        }

    }
    private fun dialogrefresh() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.custom_dilaog__refresh, null)
        val builder = AlertDialog.Builder(this)
            .setView(view)
        val alertDialog = builder.show()
        alertDialog.show()
    }
    fun ClickListner(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
           onBackPressed()
        }
        findViewById<TextView>(R.id.tv_done).setOnClickListener {
            dialog.show()
            // In mode 0 a background thread first sets isignored to "false" on every stored
            // contact, then lets the adapter mark its selection ignored. Only after that does it
            // close the screen on the UI thread.
            if( flag == 0){
                contactList = SugarRecord.listAll(Contact::class.java);

                Thread(Runnable {
                    for (i in 0..contactList.size - 1) {
                        val id = contactList.get(i).id
                        val contact: Contact =
                            SugarRecord.findById(Contact::class.java, id)
                        contact.isignored = "false"
                        contact.save()
                    }
                    contactadapter.markSelectedAsIgnored()

                    // onBackPressed sets the result and finishes the activity, so it is posted
                    // back to the main thread.
                    runOnUiThread(Runnable {
                        onBackPressed()
                    })
                }).start()
            }
            if (flag == 2){

                onBackPressed()
            }
        }
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            // Drops rows that are neither added nor ignored before FetchContacts runs, so rows the
            // user has acted on stay.
            SugarRecord.executeQuery("DELETE FROM CONTACT WHERE ISADDED = 'false' and ISIGNORED = 'false'")
            FetchContacts(this , flag ).execute()
           contactList = SugarRecord.listAll(Contact::class.java)

        }
        // Filtering runs after every edit of the search box.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable) {
                filter(s.toString())
            }
        })
    }
    fun ContactRefresh() = refreshContacts(contentResolver)

    companion object {
    /**
     * Imports the phone's contacts into CONTACT; ContactFetchService runs the same import.
     */
    fun refreshContacts(contentResolver: ContentResolver){
        // Queries every phone-number row from the contacts provider with all columns.
        val phones = contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null
        )
        // When Conts.ISREFRESH is set, every row not marked added is deleted before import,
        // ignored ones included.
        if (Conts.ISREFRESH) {
            SugarRecord.executeQuery("DELETE FROM CONTACT WHERE ISADDED = 'false'")
            }
        while (phones!!.moveToNext()) {
            val name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            var mobileNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val photoUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI))
            // Strip formatting characters from the number
            var mobile = mobileNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("0","0")
            val checkStartWith: CharArray = mobile.toCharArray()

            if (checkStartWith.getOrNull(0).toString() == "0"){
                mobile = mobile.substring(0)


                mobile = mobile.replace("0","0")

             } else {

                mobile = mobileNumber.replace("", "")
            }

            // A number is inserted only if no stored contactno contains it or equals it. For
            // example, with "15551234" stored, an incoming "5551234" matches the LIKE query and is
            // skipped.
            val contactIdList: List<Contact> =
                SugarRecord.find(Contact::class.java, "contactno like ?", "%$mobile%");
            val contactList: List<Contact> =
                SugarRecord.find(Contact::class.java, "contactno = ?",  mobile)
            if (contactIdList.size == 0 && contactList.size == 0) {
                val contact = Contact()
                contact.contactno = mobile
                // New rows start with isadded "false"; isignored is not set here.
                contact.isadded = "false"
                contact.contactname = name
                contact.image =   photoUri
                contact.save()
            }
        }
        phones!!.close()
    }
    }


    /**
     * Builds the result for the mode. Flag 1 returns the tapped contact with RESULT_OK, flag 2
     * returns the adapter's selection with RESULT_OK, and flag 0 returns the selection with result
     * code 1010.
     */
    override fun onBackPressed() {
        if(flag == 1){
            // Reassigns the activity's own intent property before using it as the result.
            intent = Intent(this, NewMessageActivity::class.java)
            intent.putExtra(Conts.CONTACT, scheduleContact as Serializable?)
            setResult(Activity.RESULT_OK , intent)

        }
         if (flag ==2){
            val intent = Intent()
             intent.putExtra(Conts.CONTACT, contactadapter.selectedContact() as Serializable?)
             setResult(Activity.RESULT_OK , intent)
        }
         if (flag == 0){
             val intent = Intent()
             intent.putExtra(Conts.CONTACT, contactadapter.selectedContact() as Serializable?)
             setResult(1010 , intent)
        }
        // Hides the loader before the activity finishes.
        dialog.dismiss()
        super.onBackPressed()
    }
    /**
     * Empty text reloads every stored contact; other text runs a LIKE match on name or number, so
     * "55" keeps any contact whose number contains 55. The matches are sorted by name and posted
     * to liveDataContact, which rebuilds the adapter.
     */
    private fun filter(text: String) {
        val filteredlist: MutableList<Contact> = java.util.ArrayList()
        var contactList:List<Contact> =  java.util.ArrayList()



        if (TextUtils.isEmpty(text)) {
            contactList = SugarRecord.listAll(Contact::class.java).toMutableList()
        }
        else {
            contactList =  SugarRecord.findWithQuery(Contact::class.java,"Select * from CONTACT where contactname like ? or contactno like ? ", "%"+text+"%", "%"+text+"%")


        }
        contactList = contactList.sortedBy { it.contactname }.toMutableList()



        liveDataContact.value = contactList
    }
}
