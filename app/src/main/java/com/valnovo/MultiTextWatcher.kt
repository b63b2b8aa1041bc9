/*
 * Lets one callback watch several EditText fields and passes along which field fired each
 * text-change event. setCallback and registerEditText return the same instance, so calls can be
 * chained. The callback must be set before any registered field changes, because each event
 * dereferences it with !!.
 */
package com.valnovo

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

 open class MultiTextWatcher {

    private var callback: TextWatcherWithInstance? = null

    /**
     * A later replacement affects every field registered earlier, since the listeners read this
     * field at event time.
     */
    fun setCallback(callback: TextWatcherWithInstance): MultiTextWatcher {
        this.callback = callback
        return this
    }

    fun registerEditText(editText: EditText): MultiTextWatcher {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                callback!!.beforeTextChanged(editText, s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                callback!!.onTextChanged(editText, s, start, before, count)
            }

            override fun afterTextChanged(editable: Editable) {
                callback!!.afterTextChanged(editText, editable)
            }
        })
        return this
    }

    /**
     * These match TextWatcher's methods, with the source EditText added as the first argument.
     */
    interface TextWatcherWithInstance {
        fun beforeTextChanged(editText: EditText, s: CharSequence, start: Int, count: Int, after: Int)
        fun onTextChanged(editText: EditText, s: CharSequence, start: Int, before: Int, count: Int)
        fun afterTextChanged(editText: EditText, editable: Editable)
    }

}
