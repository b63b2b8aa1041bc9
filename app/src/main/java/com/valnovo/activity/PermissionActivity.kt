/*
 * Asks the user to allow autostart and stores whether the autostart page is on. Tapping OK sets
 * isPermission and calls commonUtils.autostartPermission. When the activity resumes afterwards,
 * onResume clears the flag and shows a dialog whose checkbox mirrors the screen's checkbox. Both
 * checkboxes write the same AUTOSTART_PAGE boolean to sharedPref, so the last change wins. Cancel
 * and the dialog buttons end on HomeActivity.
 */
package com.valnovo.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import com.valnovo.BaseActivity
import com.valnovo.R
import com.valnovo.common.Conts

class PermissionActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    private val TAG = "PermissionActivity"
    private var checkBoxResult = ""
    /**
     * True only between the OK tap and the next onResume, which resets it before showing the
     * follow-up dialog.
     */
    internal var isPermission = false


    /**
     * Reads the checkbox by id instead of the isChecked argument; this is the same value, because
     * the listener is registered only on checkbox_autostart.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (findViewById<CheckBox>(R.id.checkbox_autostart).isChecked) {
            checkBoxResult = "checked"
            sharedPref.setBoolean(Conts.AUTOSTART_PAGE, true)
        } else {
            checkBoxResult = "NOT checked"
            sharedPref.setBoolean(Conts.AUTOSTART_PAGE, false)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        findViewById<CheckBox>(R.id.checkbox_autostart).setOnCheckedChangeListener(this)

        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            isPermission = true
            commonUtils.autostartPermission(this)
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialogNotPerformFunctionality()
        }
    }

    // Warns that the functionality won't work without the permission; OK goes back to the home screen
    private fun dialogNotPerformFunctionality() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(R.string.functionality_not_working)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            intent = Intent(this, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the back stack, so HomeActivity becomes the root
            // and Back cannot return here; the assignment also replaces this activity's intent
            // property.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    // Shown after returning from the autostart settings; lets the user toggle the autostart page preference
    private fun dialogNeverAskAgain() {
        val view: View
        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        view = inflater.inflate(R.layout.custom_permission_dialog, null)
        builder.setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        val cbAutoStart = view.findViewById(R.id.ch_autostart) as CheckBox
        // Starts from the screen checkbox's current state, so both controls show the same setting.
        cbAutoStart.isChecked = findViewById<CheckBox>(R.id.checkbox_autostart).isChecked
        cbAutoStart.setOnCheckedChangeListener { _, _ ->
            if (cbAutoStart.isChecked) {
                sharedPref.setBoolean(Conts.AUTOSTART_PAGE, true)
            } else {
                sharedPref.setBoolean(Conts.AUTOSTART_PAGE, false)
            }
        }
        val dialog = builder.create()
        // Click listeners are replaced once the dialog is shown, because getButton returns null
        // before then; the null listeners passed to the builder are overridden here.
        dialog.setOnShowListener { dialog ->
            val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                dialog.dismiss()
                finish()
                intent = Intent(this, HomeActivity::class.java)
                // The positive path clears the task like the warning dialog does.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

            val nbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            nbutton.setOnClickListener {
                dialog.dismiss()
                finish()
                // The negative path sets no flags, so HomeActivity is pushed onto the existing
                // task.
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
            }
        }
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Set when OK was tapped, so the dialog shows once, on the return from autostart settings.
        if (isPermission) {
            isPermission = false
            dialogNeverAskAgain()
        }

    }

}
