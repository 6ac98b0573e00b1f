package com.selrezo.zallanex.utilities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls listener with the whole text after every change, including changes made by code.
 */
fun EditText.onTextChange(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            listener(s.toString())
        }
    })
}
