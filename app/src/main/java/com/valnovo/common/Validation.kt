/*
 * Checks form input for email, phone, password, names, password confirmation, card number, CVV and
 * expiry text, and reports each result by restyling a label rather than by throwing. Each check
 * method reads the field's text and picks exactly one case in order: empty first, then format or
 * length, then success. Failure sets an error hint, colours it red, moves focus to the field and
 * returns false. Success restores the normal hint in blue and returns true. The check methods call
 * emailValidator and phoneValidator for the format tests.
 */
package com.valnovo.common

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valnovo.R
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Matcher
import java.util.regex.Pattern

class Validation(internal var mContext: Context) {

    val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
    /**
     * matches() requires the whole input to be exactly ten digits, so "98765 43210" and
     * "+919876543210" both fail. Because this is a var and phoneValidator compiles it on every
     * call, changing it affects later checks.
     */
    var MOBILE_PATTERN: String = "[0-9]{10}"

    fun emailValidator(email: String): Boolean {
        val pattern: Pattern = Pattern.compile(EMAIL_PATTERN)
        val matcher: Matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * Uses Android's general Patterns.PHONE, so unlike phoneValidator it does not require exactly
     * ten digits.
     */
    fun isValidMobile(phone: String): Boolean {
        return Patterns.PHONE.matcher(phone).matches()
    }

    /**
     * The empty case is tested first, so emailValidator never sees blank input. The hint resources
     * come from the context argument, not from mContext.
     */
    fun checkEmail(editText: EditText, textInputLayout: TextInputLayout, context: Context): Boolean {
        var inputValue = editText.text.toString().trim { it <= ' ' }
        when {
            inputValue.length == 0 -> {
                textInputLayout.hint = context.getString(R.string.enter_your_email)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            // Success only restyles the hint and falls through to return true, leaving focus where
            // it is.
            emailValidator(inputValue) -> {
                textInputLayout.hint = context.getString(R.string.email)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
            else -> {
                textInputLayout.hint = context.getString(R.string.enter_valid_email)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
        }
        return true
    }

    fun phoneValidator(phone: String): Boolean {
        val pattern: Pattern = Pattern.compile(this.MOBILE_PATTERN)
        val matcher: Matcher = pattern.matcher(phone)
        return matcher.matches()
    }

    /**
     * Same three-way flow as checkEmail, but uses the ten-digit MOBILE_PATTERN. For example,
     * "98765-43210" is not empty and fails the pattern, so it gets the enter_valid_phonenumber
     * hint.
     */
    fun checkPhone(editText: EditText, textInputLayout: TextInputLayout, context: Context): Boolean {
        var inputValue = editText.text.toString().trim { it <= ' ' }
        when {
            inputValue.length == 0 -> {
                textInputLayout.hint = context.getString(R.string.enter_your_mobilenumber)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            phoneValidator(inputValue) -> {
                textInputLayout.hint = context.getString(R.string.mobile_num)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
            else -> {
                textInputLayout.hint = context.getString(R.string.enter_valid_phonenumber)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * After trimming, the length must be between 6 and 16 inclusive. Five characters give the
     * minimum-length hint, 17 give the maximum-length hint, and 16 pass. Inner spaces count toward
     * the length.
     */
    fun checkPassword(editText: EditText, textInputLayout: TextInputLayout, flag: String, context: Context): Boolean {
        var inputValue = editText.text.toString().trim { it <= ' ' }
        when {
            inputValue == "" -> {
                textInputLayout.hint = context.getString(R.string.enter_your_password)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            inputValue.length < 6 -> {
                textInputLayout.hint =
                    context.getString(R.string.password_min_length)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            inputValue.length > 16 -> {
                textInputLayout.hint =
                    context.getString(R.string.password_max_length)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            else -> {
                // flag only selects the success hint. The match is exact and case-sensitive, and
                // any value other than "old" or "new" gets the generic password hint.
                if (flag == "old") {
                    textInputLayout.hint = context.getString(R.string.old_password)
                } else if (flag == "new") {
                    textInputLayout.hint = context.getString(R.string.new_password)
                } else {
                    textInputLayout.hint = context.getString(R.string.password)
                }
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
        }
        return true
    }

    /**
     * Only emptiness is checked, so any non-blank text passes.
     */
    fun checkFirstName(editText: EditText, textInputLayout: TextInputLayout, context: Context): Boolean {
        var inputValue = editText.text.toString().trim { it <= ' ' }
        when {
            inputValue == "" -> {
                textInputLayout.hint = context.getString(R.string.enter_your_firstname)
                textInputLayout.defaultHintTextColor = ColorStateList.valueOf(
                    context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            else -> {
                textInputLayout.hint = context.getString(R.string.first_name)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
        }
        return true
    }

    /**
     * Same rule as checkFirstName. Setting the colour before the hint here has the same effect as
     * the reverse order.
     */
    fun checkLastName(editText: EditText, textInputLayout: TextInputLayout, context: Context): Boolean {
        var inputValue = editText.text.toString().trim { it <= ' ' }
        when {
            inputValue == "" -> {
                textInputLayout.hint = context.getString(R.string.enter_your_lastname)
                textInputLayout.defaultHintTextColor = ColorStateList.valueOf(
                    context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            else -> {
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
                textInputLayout.hint = context.getString(R.string.last_name)
            }
        }
        return true
    }

    /**
     * Compares the trimmed confirmation with the trimmed password. Only the confirmation field's
     * layout is restyled and focused. The password field is read but neither validated nor
     * restyled here.
     */
    fun checkConfirmPassword(editText: EditText, textInputLayout: TextInputLayout, editTextPass: EditText, textInputLayoutPass: TextInputLayout, context: Context): Boolean {

        var inputValue = editText.text.toString().trim { it <= ' ' }
        var inputValuePass = editTextPass.text.toString().trim { it <= ' ' }

        when {
            // A blank confirmation is reported as missing before any comparison. So a blank
            // password paired with a blank confirmation still fails.
            inputValue == "" -> {
                textInputLayout.hint =
                    context.getString(R.string.enter_confirm_password)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
            // The comparison is exact and case-sensitive, so "Abc123" against "abc123" takes the
            // mismatch branch.
            inputValuePass == inputValue -> {
                textInputLayout.hint = context.getString(R.string.confirm_password)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
            else -> {
                textInputLayout.hint =
                    context.getString(R.string.password_not_match)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * The text is not trimmed, so spaces count toward the length. textInputLayout is declared
     * nullable but every branch dereferences it with !!, so it must be non-null.
     */
    fun validatecarddetail(editText: EditText, textInputLayout: TextInputLayout?, context: Context): Boolean {

        var inputCardnum = editText.text.toString()

        if (TextUtils.isEmpty(inputCardnum)) {
            textInputLayout!!.hint =
                context.getString(R.string.card_number_required)
            textInputLayout.defaultHintTextColor =
                ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
            editText.requestFocus()
            return false
        } else {
            // Only a minimum of 8 characters is enforced, with no upper bound or digit check. For
            // example, "1234 567" is 8 characters and passes.
            if (inputCardnum.length < 8) {
                textInputLayout!!.hint =
                    context.getString(R.string.card_number_invalide)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            } else {
                textInputLayout!!.hint =
                    context.getString(R.string.card_number)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
        }

        return true
    }

    /**
     * Same shape as validatecarddetail with a 3-character minimum on untrimmed text. "12" fails,
     * while "1234" and "12a" pass.
     */
    fun validatecvv(editText: EditText, textInputLayout: TextInputLayout?, context: Context): Boolean {

        var inputCardnum = editText.text.toString()

        if (TextUtils.isEmpty(inputCardnum)) {
            textInputLayout!!.hint =
                context.getString(R.string.cvv_required)
            textInputLayout.defaultHintTextColor =
                ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
            editText.requestFocus()
            return false
        } else {
            if (inputCardnum.length < 3) {
                textInputLayout!!.hint =
                    context.getString(R.string.cvv_invalide)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.color_red))
                editText.requestFocus()
                return false
            } else {
                textInputLayout!!.hint =
                    context.getString(R.string.cvv)
                textInputLayout.defaultHintTextColor =
                    ColorStateList.valueOf(context.resources.getColor(R.color.colorBlue))
            }
        }

        return true
    }

    /**
     * Reports through a separate TextView's text and colour rather than a TextInputLayout hint.
     * The checked TextView is never focused. textView must be non-null because each branch uses
     * !!.
     */
    fun validateexpirydate(text: TextView, textView: TextView?, context: Context): Boolean {

        var inputexdate = text.text.toString()

        when {
            TextUtils.isEmpty(inputexdate) -> {
                textView!!.setTextColor(context.resources.getColor(R.color.color_red))
                textView.text = context.getString(R.string.expiry_date_required)
                return false
            }
            // Only empty input or more than 5 characters is rejected, so any 1 to 5 character text
            // passes. Only this branch forces the message visible. The other branches leave
            // visibility as it was.
            inputexdate.length > 5 -> {
                textView!!.setTextColor(context.resources.getColor(R.color.color_red))
                textView.visibility = View.VISIBLE
                textView.text = context.getString(R.string.expiry_date_invalide)
                return false
            }
            else -> {
                // Success swaps the message for the neutral date label in blue.
                textView!!.setTextColor(context.resources.getColor(R.color.colorBlue))
                textView.text = context.getString(R.string.date)
            }
        }
        return true
    }
}
