/*
 * This activity lets the user compose an SMS and schedule it for a chosen date and time. The
 * recipient number comes from one of two places: a dialog where the user types a number and picks
 * a country code, or ContactListActivity, whose result arrives in onActivityResult under request
 * code 111. The date and time pickers write only formatted text into tv_date and tv_time. On
 * submit, that text is parsed back into epoch milliseconds, a Schedule record is saved, and the
 * record's id keys an RTC_WAKEUP alarm. The alarm delivers the number, message and id to
 * MyBroadcastReceiver.
 */
package com.valnovo.activity

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts
import com.valnovo.model.Contact
import com.valnovo.model.Schedule
import com.valnovo.receiver.MyBroadcastReceiver
import com.google.android.material.textfield.TextInputLayout
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import kotlinx.android.synthetic.main.activity_new_message.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NewMessageActivity : BaseActivity() {
    /**
     * This holds the contact picked in ContactListActivity. It is cleared when the user chooses
     * manual entry and after submit, and when it is null the saved schedule gets an empty contact
     * name.
     */
    var selectedContact: Contact? = null
    var CheckFormatDate: String = "dd-MMM-yyyy"
    var CheckFormatTime: String = "hh:mm a"
    /**
     * Both formatters are built once from the pattern fields at construction. Their US-locale
     * output must match the combined pattern parsed on submit, so a date and time like
     * "05-Mar-2025" and "02:30 PM" join into "05-Mar-2025 02:30 PM".
     */
    val sdfdate = SimpleDateFormat(CheckFormatDate, Locale.US)
    val sdftime = SimpleDateFormat(CheckFormatTime, Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message)
        //Select Language
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {
            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)
        } else {
            commonUtils.setLocale("en", this, false)
        }

        window.setBackgroundDrawableResource(R.drawable.bg_img)
        tv_toolbar.text = getString(R.string.new_msg)
        // These strings are the default schedule time. If the user never opens a picker, submit
        // parses exactly this text.
        try {
            var curDate = sdfdate.format(Date())
            var curTime = sdftime.format(Date())
            tv_date.text = curDate
            tv_time.text = curTime
        } catch (e: Exception) {
        }

        ClickListner()
    }

    /**
     * This sets up every click and text handler on the screen and is called once from onCreate.
     */
    fun ClickListner() {
        line_add_number.setOnClickListener {
            val factory = LayoutInflater.from(this);
            val view = factory.inflate(R.layout.custom_dilaog_ignore_list, null)
            val dialog = android.app.AlertDialog.Builder(this)
                .setView(view)
                .show()

            view.findViewById<LinearLayout>(R.id.line_add_contact).setOnClickListener {
                // Clearing the picked contact keeps a previous contact's name from being saved
                // alongside a number typed by hand.
                selectedContact = null
                dialog.dismiss()
                AddContact()
            }
            view.findViewById<LinearLayout>(R.id.line_select_contact).setOnClickListener {
                val intent = Intent(this, ContactListActivity::class.java);
                intent.putExtra(Conts.FLAGCONTACT, 1)
                // The request code 111 must match the check in onActivityResult, or the picked
                // contact is ignored.
                startActivityForResult(intent, 111);
                dialog.dismiss()
            }
        }

        iv_back.setOnClickListener {
            onBackPressed()
        }
        et_new_msg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter shows how many of 140 characters remain. For example, 25 typed
                // characters display " 115 / 140 ".
                tv_text_count.text = " " + (140 - s.length) + " / 140 "
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // This Calendar is shared by the date listener and the dialog constructor, so the picker
        // reopens on the last date chosen. It starts at today.
        val cal = Calendar.getInstance()
        val dpd = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            tv_date.text = sdfdate.format(cal.getTime())
        }
        tv_date.setOnClickListener {
            val datePicker =
                DatePickerDialog(this, dpd, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, 0)
            val newDate = c.time

            // Subtracting the local time of day (the remainder modulo 86,400,000 ms once the time
            // zone's offset is added) rounds the current time down to local midnight. Earlier days
            // cannot be picked.
            datePicker.datePicker.minDate = newDate.time - (newDate.time + TimeZone.getDefault().getOffset(newDate.time)) % (24 * 60 * 60 * 1000)

            datePicker.show()
        }

        // The time field gets its own Calendar and listener through getTime.
        getTime(tv_time, this@NewMessageActivity);


        tv_submit.setOnClickListener {
            // The mobile number is checked before the message, and each failure shows its own
            // toast.
            if (validation.isValidMobile(tv_mobile_number.text.toString())) {
                if (et_new_msg.text.isNotEmpty()) {
                    val datetime = tv_date.text.toString() + " " + tv_time.text
                    val format = SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US)
                    // With leniency off, out-of-range fields are rejected instead of rolled over.
                    // The result is interpreted in the device's default time zone.
                    format.isLenient = false
                    var date = format.parse(datetime)

                    val milis = date.time

                    val saveSchedule = Schedule()
                    if (selectedContact != null) {
                        saveSchedule.contact_name = selectedContact!!.contactname
                    } else {
                        saveSchedule.contact_name = ""
                    }
                    saveSchedule.message = et_new_msg.text.toString()
                    saveSchedule.mobile_number = tv_mobile_number.text.toString()
                    // The date and time are stored as their display strings, not as milliseconds.
                    saveSchedule.date = tv_date.text.toString()
                    saveSchedule.time = tv_time.text.toString()
                    saveSchedule.save()
                    // save() must run before this line, because the generated id becomes the
                    // alarm's PendingIntent request code. Since extras do not make intents
                    // distinct, a different id per schedule is what keeps one alarm from replacing
                    // another.
                    val id = Integer.parseInt(saveSchedule.id.toString())

                    startAlert(milis, tv_mobile_number.text.toString(), et_new_msg.text.toString(), id)
                    selectedContact = null
                    finish()
                } else {
                    Toast.makeText(this, getString(R.string.message_cant_be_empty), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, getString(R.string.invalide_mobile_no), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * This opens a dialog for typing a number by hand. On valid input it writes the country code
     * plus the number into tv_mobile_number and sets tv_name to the add-number label.
     */
    fun AddContact() {
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.popup_addcontacts, viewGroup, false)

        val builder = AlertDialog.Builder(this)
        val tvInputMobileno = dialogView.findViewById(R.id.tv_input_mobileno) as TextInputLayout
        val tv_addcontacts = dialogView.findViewById(R.id.tv_addcontacts) as TextView
        val btn_add_contact = dialogView.findViewById(R.id.btn_add_contact) as TextView
        val et_mobile_number = dialogView.findViewById(R.id.et_mobile_number) as AutoCompleteTextView
        val ccp_countryCodepicker_in_dialog =
            dialogView.findViewById(R.id.ccp_countryCodepicker_in_dialog) as CountryCodePicker

        tv_addcontacts.text = getString(R.string.add_number)

        et_mobile_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // While phoneValidator rejects the text, the field's hint turns red and shows the
                // invalid-number message. It switches back to blue once the text passes.
                if (!validation.phoneValidator(s.toString())) {
                    tvInputMobileno.hint = getString(R.string.enter_valid_phonenumber)
                    tvInputMobileno.defaultHintTextColor =
                        ColorStateList.valueOf(this@NewMessageActivity.resources.getColor(R.color.color_red))
                } else {
                    tvInputMobileno.hint = getString(R.string.mobile_num)
                    tvInputMobileno.defaultHintTextColor =
                        ColorStateList.valueOf(this@NewMessageActivity.resources.getColor(R.color.colorBlue))
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        builder.setView(dialogView)
        val alertDialog = builder.create()

        btn_add_contact.setOnClickListener {
            if (validation.checkPhone(
                    et_mobile_number,
                    tvInputMobileno,
                    this@NewMessageActivity
                )
            ) {

                tv_name.text = getString(R.string.add_number)
                // One leading "0" is dropped and all hyphens are removed, then the selected code
                // with its plus sign is prefixed. For example, "012-345" with +44 becomes
                // "+4412345".
                var temp = if (et_mobile_number.text.toString().toCharArray()[0].toString().equals("0"))
                    et_mobile_number.text.toString().substring(1)
                        .replace("-", "") else et_mobile_number.text.toString().replace("-", "")

                tv_mobile_number.text =
                    ccp_countryCodepicker_in_dialog.selectedCountryCodeWithPlus + temp
                alertDialog.dismiss()
            } else {
                Toast.makeText(this, getString(R.string.contact_not_exist), Toast.LENGTH_SHORT).show()
            }
        }
        alertDialog.show()
    }

    /**
     * This schedules a one-shot broadcast at milis that carries the number, message and schedule
     * id.
     */
    fun startAlert(milis: Long, number: String, message: String, id: Int) {
        val intent = Intent(this, MyBroadcastReceiver::class.java)
        intent.putExtra(Conts.MOBILE_NO, number)
        intent.putExtra(Conts.SERVICEMESSAGE, message)
        intent.putExtra(Conts.SCHEDULEDID, id)
        val pendingIntent: PendingIntent
        // From API 23 the PendingIntent is immutable, so its extras stay exactly as set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(
                this, id, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                this, id, intent,
                0
            )
        }
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // The indexed assignment calls AlarmManager.set. RTC_WAKEUP fires at wall-clock time and
        // wakes the device, and on newer API levels the system may defer delivery slightly.
        alarmManager[AlarmManager.RTC_WAKEUP, milis] = pendingIntent

    }

    /**
     * This attaches a 12-hour time picker to textView. The captured Calendar keeps the last chosen
     * hour and minute, which seed the next dialog. No minimum is enforced here, so a time earlier
     * today can be chosen.
     */
    fun getTime(textView: TextView, context: Context) {

        val calendar = Calendar.getInstance()
        val listener = TimePickerDialog.OnTimeSetListener { _, h, m ->
            calendar.set(Calendar.HOUR_OF_DAY, h)
            calendar.set(Calendar.MINUTE, m)
            textView.text = sdftime.format(calendar.time)
        }
        textView.setOnClickListener {
            val dialog = TimePickerDialog(context, listener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false)
            dialog.show()
        }
    }

    /*
     Receives the contact picked in ContactListActivity
    */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 111 with RESULT_OK is handled. On that path the Intent is assumed non-null,
        // and a present extra is cast to Contact before filling the number and name fields.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                val contact = data!!.getSerializableExtra(Conts.CONTACT)
                if (contact != null) {
                    selectedContact = contact as Contact
                    tv_mobile_number.text = selectedContact!!.contactno
                    tv_name.text = selectedContact!!.contactname
                }
            }
        }
    }
}
