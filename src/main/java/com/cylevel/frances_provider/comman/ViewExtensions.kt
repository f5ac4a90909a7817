/*
 * Toggles views between visible and gone, and replaces EditText text only when it differs, moving
 * the cursor to the end.
 */
package com.cylevel.frances_provider.comman

import android.view.View
import android.widget.EditText

fun View.makeVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun EditText.setTextIfChanged(s: String?) {
    if ("$text" != s) {
        setText(s)
        setSelection(s?.length ?: 0)
    }
}
