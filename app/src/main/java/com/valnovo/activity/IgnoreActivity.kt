/*
 * Keeps a list of contacts to ignore, stored through SugarRecord, and shows every contact whose
 * isignored column holds "true". onCreate sets the locale and the service switch from the intent,
 * then ClickListner wires the controls. onResume queries the ignored contacts and builds mAdapter,
 * which the manual-add dialog later refreshes. New numbers are either typed into a dialog or
 * picked in ContactListActivity; both paths clean the number, flag any stored contact whose number
 * contains it, and otherwise save a new ignored Contact. The switch writes its state as the string
 * "true" or "false" into the Callservice rows that match serviceId.
 */
package com.valnovo.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.adapter.IgnoreListAdapter
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import com.valnovo.model.Contact
import com.google.android.material.textfield.TextInputLayout
import com.orm.SugarRecord
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import kotlinx.android.synthetic.main.activity_ignore.*
import kotlinx.android.synthetic.main.custom_dilaog_ignore_list.view.*

/*
 * All the functionality related to Ignore Screen
 */
class IgnoreActivity : BaseActivity() {

    // Latest ignored contacts. It is queried again in onResume and after a manual add, and it
    // decides whether the empty-state view or the list is shown.
    lateinit var contact: List<Contact>
    // Created in onResume, which runs before the user can open the add dialog, so the dialog's
    // notifyAdapter call finds it set.
    internal lateinit var mAdapter: IgnoreListAdapter
    // Value of the SERVICEID extra, or 0 when the extra is absent; it selects which Callservice
    // rows the switch updates.
    var serviceId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ignore)

        // A stored language wins; an empty preference falls back to English.
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty())
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        else
            commonUtils.setLocale("en", this, false)
        //Get service status and id from previous activity intent and set into switch toggle
        val serviceStatus = intent.getStringExtra(Conts.SERVICESTATUS)
        serviceId = intent.getIntExtra(Conts.SERVICEID, 0)

        // Only the exact string "false" unchecks the switch; a missing extra gives null, which
        // leaves the switch on.
        val isChecked = serviceStatus != "false"
        // Set before ClickListner attaches the change listener, so this initial state is not
        // written back to the database.
        switch_service.isChecked = isChecked

        window.setBackgroundDrawableResource(R.drawable.bg_img)
        tv_toolbar.text = getString(R.string.ignorelist_title)

        ClickListner()

    }

    //On Click Listener
    private fun ClickListner() {
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // Every Callservice row sharing serviceId is reloaded by id and saved with the new state
        // stored as a string.
        switch_service.setOnCheckedChangeListener { compoundButton, b ->

            //Pass service id to callservice table where we update service status as true and false
            val service_list = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", serviceId.toString())
            for (i in 0 until service_list.size) {
                val callServiceObj = SugarRecord.findById(Callservice::class.java, service_list[i].id)
                if (switch_service.isChecked)
                    callServiceObj.serviceon = "true"
                else
                    callServiceObj.serviceon = "false"
                callServiceObj.save()

            }

        }

        // Opens a chooser. One option opens a second dialog for typing a number; the other starts
        // ContactListActivity with request code 1010, whose result onActivityResult handles.
        iv_add_contact.setOnClickListener {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dilaog_ignore_list, null)
            val mBuilder = AlertDialog.Builder(this)
                    .setView(dialogView)
            val mAlertDialog = mBuilder.show()
            dialogView.line_add_contact.setOnClickListener {
                mAlertDialog.dismiss()
                showCustomDialogAddcontacts()


            }
            dialogView.line_select_contact.setOnClickListener {

                val contactlist = Intent(this, ContactListActivity::class.java)
                contactlist.putExtra(Conts.FLAGCONTACT, 0)
                startActivityForResult(contactlist, 1010)
                mAlertDialog.dismiss()


            }

        }


    }

    //Dialog to enter new contact
    private fun showCustomDialogAddcontacts() {
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        //then we will inflate the custom alert dialog xml that we created
        val dialogView = LayoutInflater.from(this).inflate(R.layout.popup_addcontacts, viewGroup, false)

        //Now we need an AlertDialog.Builder object
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView)

        val tv_input_mobileno = dialogView.findViewById<TextInputLayout>(R.id.tv_input_mobileno)
        val tv_addcontacts = dialogView.findViewById<TextView>(R.id.tv_addcontacts)
        val btn_add_contact = dialogView.findViewById<TextView>(R.id.btn_add_contact)
        var et_mobile_number = dialogView.findViewById<AutoCompleteTextView>(R.id.et_mobile_number)
        var et_mobile_prefix = dialogView.findViewById<CountryCodePicker>(R.id.ccp_countryCodepicker_in_dialog)
        val alertDialog = builder.create()
        //Show a hint in red while the entered number is not a valid phone number
        et_mobile_number.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, arg1: Int, st: Int, c: Int) {
                if (!validation.phoneValidator(s.toString())) {
                    tv_input_mobileno.setHint(getString(R.string.enter_valid_phonenumber))
                    tv_input_mobileno.defaultHintTextColor = ColorStateList.valueOf(resources.getColor(R.color.color_red))
                } else {
                    tv_input_mobileno.setHint(getString(R.string.mobile_num))
                    tv_input_mobileno.defaultHintTextColor = ColorStateList.valueOf(resources.getColor(R.color.colorBlue))


                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        btn_add_contact.setOnClickListener {
            // checkPhone gates the save; when it fails, nothing is stored and the dialog stays
            // open.
            if (validation.checkPhone(et_mobile_number, tv_input_mobileno, this)) {
                var mobile_number = et_mobile_number.text.toString()
                // Spaces, dashes and parentheses are removed, so "(012) 345-678" becomes
                // "012345678".
                var newString = mobile_number
                newString = newString.replace(" ", "");
                newString = newString.replace("-", "");
                newString = newString.replace("(", "");
                newString = newString.replace(")", "");
                newString = newString.replace("0", "0");
                val checkStartWith = newString.toCharArray()
                // A cleaned number that starts with 0 is kept. Otherwise the raw text is used, so
                // "+1 555-0100" is matched as typed rather than as "+15550100".
                if (checkStartWith[0].toString() == "0") {
                    newString = newString.substring(0)
                    newString = newString.replace("0", "0");
                } else {
                    newString = mobile_number.replace("", "");
                }
                if (newString.length > 0) {
                    // The % on both sides matches any stored number that contains newString, so
                    // "012345678" also matches "+44012345678".
                    val emp_list: List<Contact> = SugarRecord.find(Contact::class.java, "contactno like ?", "%" + newString + "%")
                    if (emp_list.size == 0) {
                        // With no partial match, an exact match on the raw typed text is checked
                        // before a new row is inserted.
                        val check_duplicate = SugarRecord.find(Contact::class.java, "contactno = ?", et_mobile_number.text.toString())
                        if (check_duplicate.size == 0) {
                            val contact = Contact()
                            contact.isadded = "true"
                            // The stored number is the picker's country code with a plus, followed
                            // by newString; the raw typed text becomes the contact name.
                            contact.contactno = et_mobile_prefix.getSelectedCountryCodeWithPlus() + newString
                            contact.contactname = et_mobile_number.text.toString()
                            contact.image = ""
                            contact.isignored = "true"
                            contact.save()
                        }
                    } else {

                        // Existing matches are not duplicated: each one is reloaded by id and
                        // flagged as ignored.
                        for (i in 0 until emp_list.size) {
                            var obj = SugarRecord.findById(Contact::class.java, emp_list[i].id)
                            obj.isignored = "true"
                            obj.save()
                        }

                    }
                }
                // The query runs again so the list and the empty-state view show the contact just
                // added or flagged.
                contact = SugarRecord.find(Contact::class.java, "isignored = ?", "true")
                if (contact.size == 0) {
                    line_blank_ignore_list.visibility = VISIBLE
                    rv_ignore.visibility = GONE

                } else {
                    line_blank_ignore_list.visibility = GONE
                    rv_ignore.visibility = VISIBLE
                }
                mAdapter.notifyAdapter(contact)
                alertDialog.dismiss()
            }
        }


        alertDialog.show()


    }


    override fun onResume() {
        super.onResume()
        // Runs after onCreate and again after returning from ContactListActivity, so contacts
        // saved in onActivityResult appear here; the layout manager and adapter are rebuilt each
        // time.
        contact = SugarRecord.find(Contact::class.java, "isignored = ?", "true")
        val service_list = SugarRecord.find(Callservice::class.java, "SERVICEID = ?", "7")
        if (contact.size == 0) {
            line_blank_ignore_list.visibility = VISIBLE
            rv_ignore.visibility = GONE
        } else {
            line_blank_ignore_list.visibility = GONE
            rv_ignore.visibility = VISIBLE
        }
        rv_ignore.layoutManager = LinearLayoutManager(this@IgnoreActivity)
        mAdapter = IgnoreListAdapter(this@IgnoreActivity, contact)
        rv_ignore.adapter = mAdapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            (1010) -> {

                // Each picked contact goes through the same cleaning and matching as the manual
                // dialog, but a new row stores newString with no country code added.
                val contact_list = data!!.getSerializableExtra(Conts.CONTACT) as ArrayList<Contact>
                if (!contact_list.isEmpty()) {
                    for (i in 0 until contact_list.size) {
                        var mobile_number = contact_list[i].contactno.toString()
                        var newString = mobile_number
                        newString = newString.replace(" ", "");
                        newString = newString.replace("-", "");
                        newString = newString.replace("(", "");
                        newString = newString.replace(")", "");
                        newString = newString.replace("0", "0");
                        val checkStartWith = newString.toCharArray()
                        // getOrNull returns null for an empty number, and its string "null" takes
                        // the raw-text branch; the result is still empty, so the length check
                        // below skips it.
                        if (checkStartWith.getOrNull(0).toString() == "0") {
                            newString = newString.substring(0)
                            newString = newString.replace("0", "0");
                        } else {
                            newString = mobile_number.replace("", "");
                        }
                        if (newString.length > 0) {
                            val check_duplicate: List<Contact> = SugarRecord.find(Contact::class.java, "contactno like ?", "%" + newString + "%")
                            if (check_duplicate.size == 0) {
                                val check_duplicate = SugarRecord.find(Contact::class.java, "contactno = ?", mobile_number)
                                if (check_duplicate.size == 0) {
                                    val contact = Contact()
                                    contact.isadded = "true"
                                    contact.contactno = newString
                                    contact.contactname = mobile_number
                                    contact.image = ""

                                    contact.isignored = "true"
                                    contact.save()
                                }
                            } else {

                                // Stored contacts matching the picked number keep their row and
                                // only have isignored set to "true".
                                for (i in 0 until check_duplicate.size) {
                                    var obj = SugarRecord.findById(Contact::class.java, check_duplicate[i].id)
                                    obj.isignored = "true"
                                    obj.save()
                                }

                            }
                        }
                    }
                }

            }
        }
    }

}
