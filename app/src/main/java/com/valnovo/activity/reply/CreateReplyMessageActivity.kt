/*
 * Lets the user choose one or more contacts and write a reply message for them, then stores it
 * through CreateReplyMessageViewModel. Contacts come in two ways: from ContactListActivity, whose
 * result arrives in onActivityResult and replaces the view model's selectedContacts, or typed into
 * the AddContact dialog and passed to addContact. On submit, every selected number is checked
 * against stored ReplyToNumber rows. Only when none matches and the text is non-empty does the
 * view model save and the activity finish. startAlert schedules a broadcast to MyBroadcastReceiver
 * carrying a number, message and id.
 */
package com.valnovo.activity.reply

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.activity.ContactListActivity
import com.valnovo.common.CommonUtils
import com.valnovo.common.Conts
import com.valnovo.databinding.ActivityCreateRelpyMessageBinding
import com.valnovo.model.Contact
import com.valnovo.model.ReplyToNumber
import com.valnovo.receiver.MyBroadcastReceiver
import com.google.android.material.textfield.TextInputLayout
import com.orm.SugarRecord
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

class CreateReplyMessageActivity : BaseActivity() {
    private var binding: ActivityCreateRelpyMessageBinding? = null
    /**
     * Index into selectedContacts for the recursive duplicate check. It is reset to 0 before each
     * submit and advanced by checkAlreadyExistNumber.
     */
    var contactPos: Int = 0
    private lateinit var viewModel: CreateReplyMessageViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_create_relpy_message)
        // The view model is scoped to this activity, so the selected contacts survive
        // configuration changes. The binding then exposes it to the layout's body include.
        viewModel = ViewModelProvider(this)[CreateReplyMessageViewModel::class.java]
        binding!!.body.viewModel = viewModel
        binding!!.lifecycleOwner = this
        binding!!.executePendingBindings()

        // Applies the saved language, falling back to "en" when nothing is stored.
        if (sharedPref!!.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty())
            commonUtils!!.setLocale(sharedPref!!.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        else
            commonUtils!!.setLocale("en", this, false)

        window.setBackgroundDrawableResource(R.drawable.bg_img)
        findViewById<TextView>(R.id.tv_toolbar).text = getString(R.string.new_msg)
        ClickListner()
    }

    fun ClickListner() {
        // Opens a small chooser dialog: pick from the contact list, or type a number by hand.
        findViewById<LinearLayout>(R.id.line_add_number).setOnClickListener {
            val promptsView: View =
                LayoutInflater.from(this).inflate(R.layout.custom_dilaog_ignore_list, null)
            val alertDialog = AlertDialog.Builder(this).setView(promptsView).show()

            //Add conatct from list
            promptsView.findViewById<LinearLayout>(R.id.line_select_contact).setOnClickListener {
                val intent = Intent(this, ContactListActivity::class.java)
                intent.putExtra(Conts.FLAGCONTACT, 2)
                // Request code 222 is the one onActivityResult checks for. The chooser is
                // dismissed right after launching.
                startActivityForResult(intent, 222)
                alertDialog.dismiss()

            }
            //Add New Contact
            promptsView.findViewById<LinearLayout>(R.id.line_add_contact).setOnClickListener {
                alertDialog.dismiss()
                AddContact()
            }
        }

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<EditText>(R.id.et_new_msg).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the characters left out of 140. For example, 20 typed characters display "
                // 120 / 140 ". Input length is not limited here, so the number can go below zero.
                findViewById<TextView>(R.id.tv_text_count).text = " " + (140 - s.length) + " / 140 "
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Submit flow: require at least one contact, then a non-empty message, then no existing
        // reply for any selected number.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { view ->
            if (viewModel.selectedContacts.value.isNullOrEmpty()) {
                Toast.makeText(
                    this,
                    getString(R.string.select_contact_from_lists),
                    Toast.LENGTH_SHORT
                )
                    .show()
                return@setOnClickListener
            }

            // Must be reset because the check increments it on every call. Otherwise a second tap
            // would start past the first contact.
            contactPos = 0

            if (findViewById<EditText>(R.id.et_new_msg).text.isNotEmpty()) {
                // Runs synchronously through all contacts and sets the checkAlreadyExistNumber
                // property, which the next line reads. The property and the function share a name,
                // which Kotlin allows.
                checkAlreadyExistNumber(viewModel.selectedContacts.value!![contactPos])

                if (!checkAlreadyExistNumber) {
                    viewModel.saveData(this, findViewById<EditText>(R.id.et_new_msg).text.toString())
                    finish()
                }
            } else
                Toast.makeText(this, getString(R.string.message_cant_be_empty), Toast.LENGTH_SHORT)
                    .show()
        }
    }


    /**
     * Result of the last duplicate check. It is true once any selected number already has a
     * ReplyToNumber row, and false when none does.
     */
    var checkAlreadyExistNumber = false
    /**
     * Looks up the contact at contactPos twice: once by its national-number form and once by
     * contactno as stored, so either spelling counts as a match. With no match it advances
     * contactPos and recurses into the next contact, setting the flag to false after the last one.
     * At the first match it sets the flag to true, shows a toast naming that contact, and stops.
     * For example, with three contacts where the second matches, contactPos ends at 2 and the
     * third is never queried.
     */
    private fun checkAlreadyExistNumber(contact: Contact) {
        //Check whether a reply message already exists for this or any following selected contact
        val list: MutableList<ReplyToNumber> =
            SugarRecord.find(
                ReplyToNumber::class.java, "mobile_number = ?",
                CommonUtils.getNationalNumber(contact.contactno ?: "")
            )

        val mylist: MutableList<ReplyToNumber> =
            SugarRecord.find(
                ReplyToNumber::class.java, "mobile_number = ?",
                contact.contactno
            )
        // Advanced before the size test, so the test below decides whether a next contact exists.
        contactPos++
        if (list.isEmpty() && mylist.isEmpty()) {
            // With size 3: after contact 0, contactPos is 1 and 3 > 1 recurses. After contact 2,
            // contactPos is 3 and the flag is cleared.
            if ((viewModel.selectedContacts.value?.size ?: 0) > contactPos)
                checkAlreadyExistNumber(viewModel.selectedContacts.value!![contactPos])
            else checkAlreadyExistNumber = false
        } else {
            checkAlreadyExistNumber = true
            Toast.makeText(
                this,
                "Reply message for ${contact.contactname} is already added",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds a dialog for entering a number by hand with a country-code picker. A valid entry
     * becomes a Contact that has only contactno set.
     */
    fun AddContact() {
        val dialogView: View = LayoutInflater.from(this)
                .inflate(R.layout.popup_addcontacts, findViewById<ViewGroup>(android.R.id.content), false)
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setView(dialogView)
        val tvInputMobileno: TextInputLayout = dialogView.findViewById(R.id.tv_input_mobileno)
        val tv_addcontacts: TextView = dialogView.findViewById(R.id.tv_addcontacts)
        val btn_add_contact: TextView = dialogView.findViewById(R.id.btn_add_contact)
        val et_mobile_number: AutoCompleteTextView =
            dialogView.findViewById(R.id.et_mobile_number)
        val ccp_countryCodepicker_in_dialog: CountryCodePicker = dialogView.findViewById(R.id.ccp_countryCodepicker_in_dialog)
        tv_addcontacts.text = getString(R.string.add_number)
        // Created before the listeners so the add button can dismiss this same dialog.
        val alertDialog = builder.create()

        et_mobile_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Live feedback only: the hint turns red with an error text while the input fails
                // phoneValidator, and turns blue again once it passes.
                if (!validation!!.phoneValidator(s.toString())) {
                    tvInputMobileno.hint = getString(R.string.enter_valid_phonenumber)
                    tvInputMobileno.defaultHintTextColor =
                            (ColorStateList.valueOf(resources.getColor(R.color.color_red)))
                } else {
                    tvInputMobileno.hint = getString(R.string.mobile_num)
                    tvInputMobileno.defaultHintTextColor =
                            (ColorStateList.valueOf(resources.getColor(R.color.colorBlue)))
                }
            }
        })

        //Add Number To List
        btn_add_contact.setOnClickListener {
            // checkPhone decides whether the number is accepted. On failure only a toast is shown
            // and the dialog stays open.
            if (validation!!.checkPhone(et_mobile_number, tvInputMobileno, this)) {
                findViewById<TextView>(R.id.tv_name).text = getString(R.string.add_number)
                val phone: String
                // Drops one leading "0" and all dashes, then prefixes the picker's code. For
                // example, "0123-456" with "+91" becomes "+91123456".
                phone = if (et_mobile_number.text.toString()
                                .substring(0, 1)
                    == "0"
                )
                    et_mobile_number.text.toString().substring(1).replace("-", "")
                else
                    et_mobile_number.text.toString().replace("-", "")
                val item = Contact().apply { contactno = ccp_countryCodepicker_in_dialog.selectedCountryCodeWithPlus + phone }
                findViewById<TextView>(R.id.tv_mobile_number).text = item.contactno
                // The typed contact goes through the view model, unlike list picks, which call
                // setSelectedContacts.
                viewModel.apply { addContact(item) }        //Adding Contact to list
                alertDialog.dismiss()
            } else {
                Toast.makeText(this, getString(R.string.contact_not_exist), Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Shown only after every listener is attached.
        alertDialog.show()
    }

    /**
     * startTime is wall-clock milliseconds, as required by RTC_WAKEUP. The extras give the
     * receiver the number, text and schedule id.
     */
    fun startAlert(startTime: Long, number: String, message: String, scheduledId: Int) {
        val intent = Intent(this, MyBroadcastReceiver::class.java)
        intent.putExtra(Conts.MOBILE_NO, number)
        intent.putExtra(Conts.SERVICEMESSAGE, message)
        intent.putExtra(Conts.SCHEDULEDID, scheduledId)
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags. scheduledId is
        // the request code. Reusing an id returns the existing PendingIntent with its original
        // extras, and the new alarm replaces the earlier one.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.getBroadcast(
                this,
                scheduledId,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        else
            PendingIntent.getBroadcast(this, scheduledId, intent, 0)

        val al = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // set() wakes the device at startTime. From API 19 on, the system may deliver this alarm
        // inexactly.
        al.set(
            AlarmManager.RTC_WAKEUP,
            startTime,
            pendingIntent
        )
    }

    //CallBack Method
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //adds contact which selected from contact list
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            // The extra is cast unchecked to a list of Contact. A missing extra or null data
            // throws here.
            val contacts = data!!.getSerializableExtra(Conts.CONTACT)!! as ArrayList<Contact>
            // Shows each contact's name, falling back to its number, then to an empty string,
            // joined by commas.
            findViewById<TextView>(R.id.tv_mobile_number).text =
                contacts.joinToString(",") { it.contactname ?: it.contactno ?: "" }
            // Replaces the previous selection rather than adding to it.
            viewModel.setSelectedContacts(contacts)
        }
    }

}
