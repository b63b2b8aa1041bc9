/*
 * Settings screen that applies the saved language and stores which of two message options is
 * chosen. It also lists every Setting record in a two-column grid and edits per-service limits
 * held as Callservice rows. The spinner listener turns the chosen row into a service id stored in
 * pos, and pre-fills the message and day fields from the matching row. The save button reads pos,
 * so a save only acts after a non-prompt spinner choice. Saving stores the two counts and a date
 * that many days after today.
 */
package com.valnovo.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.adapter.GeneralSettingAdapter
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import com.valnovo.model.Setting
import com.orm.SugarRecord
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class GeneralSettingActivity : BaseActivity() {

    /**
     * Service id of the current spinner choice; 0 means the prompt row is selected and saving is
     * skipped.
     */
    var pos = 0
    private lateinit var dialog: Dialog
    /**
     * Spinner labels, with the prompt at index 0; the array is filled in onCreate because
     * getString needs the activity's resources.
     */
    var Service: Array<String> = arrayOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_setting)
        if (sharedPref.getDataFromPref(Conts.USER_LANGUAGE).isNotEmpty()) {

            commonUtils.setLocale(sharedPref.getDataFromPref(Conts.USER_LANGUAGE), this, false)

        } else {

            commonUtils.setLocale("en", this, false)

        }

        // Defaults to true, so with nothing saved the btnSms option starts checked.
        var iconSMS = sharedPref.getBoolean(Conts.USER_MESSAGE_SELECTION, true);
        window.setBackgroundDrawableResource(R.drawable.bg_img)

        Service = arrayOf(getString(R.string.select_limitation_for), getString(R.string.no_ans), getString(R.string.waiting_call), getString(R.string.end_call), getString(R.string.reply_to_number))

        findViewById<TextView>(R.id.tv_toolbar).setText(getString(R.string.general_setting))
        findViewById<RadioButton>(R.id.btnSms).isChecked = iconSMS
        findViewById<RadioButton>(R.id.btnWhatsApp).isChecked = !iconSMS
        dialog = commonUtils.createCustomLoader(this, false)
        // Any change stores whether btnSms is checked, so true means btnSms and false means the
        // other option; the loader then shows for 350 ms as visible feedback.
        findViewById<RadioGroup>(R.id.radioSmsWhatsApp).setOnCheckedChangeListener { _, _ ->
            sharedPref.setBoolean(Conts.USER_MESSAGE_SELECTION, findViewById<RadioButton>(R.id.btnSms).isChecked)
            dialog.show()
            val handler = Handler()
            handler.postDelayed({
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }, 350)
        }

        // The spinner listener and the save handler share pos, so both are wired here before any
        // user input.
        setAppRecycle()
        setSpinner()
        ClickListner()
    }

    fun ClickListner() {
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {

            onBackPressed()

        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            if (pos != 0) {

                // Looks up the first row whose serviceid matches pos, then reloads it by its id so
                // the edited record can be saved back.
                var callservice: Callservice = SugarRecord.findById(Callservice::class.java, SugarRecord.find(Callservice::class.java, "serviceid = ?", pos.toString())[0].id)

                // The message count is checked before the day count, so only one empty-field toast
                // shows at a time.
                if (!findViewById<EditText>(R.id.et_no_msg).text.isEmpty()) {

                    if (!findViewById<EditText>(R.id.et_no_day).text.isEmpty()) {
                        // Formatting today and parsing it back gives a calendar at midnight;
                        // entering 7 days then yields the date seven days later, as yyyy-MM-dd.
                        val inFormat = SimpleDateFormat("yyyy-MM-dd")
                        val date = inFormat.format(Date())
                        val cal = Calendar.getInstance()

// Parse today's date back to strip the time of day.
                        try {
                            cal.time = inFormat.parse(date)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

// Add days
                        cal.add(Calendar.DAY_OF_MONTH, findViewById<EditText>(R.id.et_no_day).text.toString().toInt())

// Convert it back to a date string
                        val newDate = inFormat.format(cal.time)

                        // The entered numbers and the computed date are written to the same row
                        // that was loaded above.
                        callservice.nomsg = findViewById<EditText>(R.id.et_no_msg).text.toString().toInt()
                        callservice.noday = findViewById<EditText>(R.id.et_no_day).text.toString().toInt()
                        callservice.date = newDate
                        callservice.save()
                        Toast.makeText(this, getString(R.string.no_of_msg_and_day_saved) + " " + commonUtils.ServiceName(pos, this), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, getString(R.string.number_day_cant_be_empty), Toast.LENGTH_SHORT).show()

                    }

                } else {
                    Toast.makeText(this, getString(R.string.number_msg_cant_be_empty), Toast.LENGTH_SHORT).show()
                }

            }

        }
    }

    fun setAppRecycle() {
        findViewById<RecyclerView>(R.id.rv_setting).layoutManager = GridLayoutManager(this, 2)
        // Every Setting row is loaded and handed to the adapter at once.
        val alldata = SugarRecord.listAll(Setting::class.java)
        val adapter = GeneralSettingAdapter(this, alldata)
        findViewById<RecyclerView>(R.id.rv_setting).adapter = adapter

    }

    fun setSpinner() {

        val aa = ArrayAdapter<String>(

                this,

                android.R.layout.simple_spinner_item,

                Service

        )

        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.sp_service)?.prompt = getString(R.string.select_limitation_for)

        findViewById<Spinner>(R.id.sp_service)?.adapter = aa

        findViewById<Spinner>(R.id.sp_service).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Rows map to service ids 1→1, 2→5, 3→3 and 4→9; the prompt row keeps 0.
                pos = position
                if (position != 0) {

                    if (position == 2)
                        pos = 5
                    if (position == 3)
                        pos = 3
                    if (position == 4)
                        pos = 9

                    // When no row matches, the fields keep whatever text they already had.
                    val call = SugarRecord.find(Callservice::class.java, "serviceid = ?", pos.toString())

                    if (!call.isEmpty()) {

                        findViewById<EditText>(R.id.et_no_day).setText(call?.get(0)?.noday.toString())
                        findViewById<EditText>(R.id.et_no_msg).setText(call?.get(0)?.nomsg.toString())

                    }


                } else {
                    // Choosing the prompt clears both fields so no earlier values appear.
                    findViewById<EditText>(R.id.et_no_day).setText("")
                    findViewById<EditText>(R.id.et_no_msg).setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }
}
