/*
 * Shows a single alert dialog whose message arrives in the intent built by createIntent. The
 * companion stores the message under a private key, and onCreate reads it back and posts
 * showAlertDialog to the main looper. The activity finishes only when OK is pressed.
 */
package com.cylevel.frances_provider.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.cylevel.frances_provider.R

class NotificationDialogActivity : AppCompatActivity() {

    private var message: String? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A touch outside the window does not close the activity, so the dialog stays until OK is
        // pressed.
        setFinishOnTouchOutside(false)
        message = intent.getStringExtra(NOTIFICATION_DIALOG_ACTIVITY_MESSAGE)
        // Posting puts the dialog after onCreate returns, once the activity window is being set
        // up.
        Handler(mainLooper).post {
            showAlertDialog(message)
        }


    }

    private fun showAlertDialog(message: String?) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.app_name)
        alertDialog.setMessage(message)
        // Back does not dismiss the dialog, so OK is the only way out.
        alertDialog.setCancelable(false)
        this.setFinishOnTouchOutside(false)
        alertDialog.setPositiveButton(getString(R.string.ok)) { dialog, which ->
            finish()
        }
        alertDialog.show()
    }

    companion object {

        private const val NOTIFICATION_DIALOG_ACTIVITY_MESSAGE =
            "notificationDialogActivity_message"

        fun createIntent(appContext: Context, message: String): Intent {
            val intent = Intent()
            intent.setClass(appContext, NotificationDialogActivity::class.java)
            intent.action = NotificationDialogActivity::class.java.name
            // NEW_TASK allows starting from a non-Activity context such as the application
            // context, and EXCLUDE_FROM_RECENTS keeps the dialog out of the recents list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.putExtra(NOTIFICATION_DIALOG_ACTIVITY_MESSAGE, message)
            return intent
        }

    }
}
