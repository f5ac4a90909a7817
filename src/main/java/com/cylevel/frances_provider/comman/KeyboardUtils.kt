/*
 * Hides the soft keyboard from a fragment, using whichever view currently holds focus in its
 * activity.
 */
package com.cylevel.frances_provider.comman

import android.content.Context
import android.support.v4.app.Fragment
import android.view.inputmethod.InputMethodManager

fun Fragment.hideSoftInput() {
    // Does nothing when the fragment is detached or no view has focus.
    activity?.let { activity ->
        activity.currentFocus?.let {
            val inputMethodManager = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
