package com.cylevel.frances_provider.presentation.base

import android.content.DialogInterface

/**
 * Positive button of the rationale dialog; forwards to callback.a().
 */
internal class RationaleAcceptListener (private val callback: b.a.a_2) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.a()
    }
}
