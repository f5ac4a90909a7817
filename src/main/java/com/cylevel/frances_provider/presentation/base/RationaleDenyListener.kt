package com.cylevel.frances_provider.presentation.base

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

/**
 * Negative button of the rationale dialog; forwards to callback.cancel().
 */
internal class RationaleDenyListener (private val callback: PermissionRequest) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.cancel()
    }
}
