/*
 * Closes the dialog it holds whenever the view it is attached to is clicked.
 */
package com.cylevel.frances_provider.presentation.ui.settings

import android.app.Dialog
import android.view.View

internal class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
