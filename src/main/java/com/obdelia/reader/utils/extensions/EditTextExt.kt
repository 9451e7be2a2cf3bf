/*
 * EditText helpers that keep numeric input within a range. An input filter rejects keystrokes
 * above the maximum, while the minimum is enforced only when editing ends, on focus loss or the
 * keyboard's done action. The keyboard is then hidden.
 */
package com.obdelia.reader.utils.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.inputFilterNumberRange(range: IntRange) {
    this.filterMin(range.first)
    // Assigning filters replaces any filters already on the field.
    this.filters = arrayOf(InputFilterMax(range.last))
}

fun EditText.filterMin(min: Int) {
    this.setOnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
            // On focus lose though another way different to "done" on keyboard
            this.setTextMin(min)
            this.context.hideSoftKeyboard(this)
        }
    }

    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // On soft keyboard "done" is touched
            this.setTextMin(min)

            this.context.hideSoftKeyboard(this)
        }
        // Returning false leaves the done action unconsumed, so default handling still runs.
        false
    }
}

fun EditText.setTextMin(min: Int) {
    try {
        if (this.text.toString().toInt() < min)
            this.setText(min.toString())
    } catch (e: Exception) {
        // If editText is empty exception is raised
        this.setText(min.toString())
    }
}

fun Context.hideSoftKeyboard(editText: EditText) {
    val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(editText.windowToken, 0)
}
