package com.cylevel.frances_provider.presentation.base

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

/**
 * Positive button of the rationale dialog; forwards to callback.proceed().
 */
internal class RationaleAcceptListener (private val callback: PermissionRequest) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.proceed()
    }
}
