package com.cylevel.frances_provider.presentation.base

import android.content.DialogInterface

/**
 * Negative button of the rationale dialog; forwards to callback.b().
 */
internal class RationaleDenyListener (private val callback: b.a.a_2) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.b()
    }
}
