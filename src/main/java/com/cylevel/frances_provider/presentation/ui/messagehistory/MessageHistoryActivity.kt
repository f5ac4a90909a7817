/*
 * Opens the message history screen: the activity gives its base class one MessageHistoryFragment,
 * created with the activity, and createIntent builds the explicit Intent that launches it.
 */
package com.cylevel.frances_provider.presentation.ui.messagehistory

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class MessageHistoryActivity : SecureActivity<Fragment>() {

    val fragment: MessageHistoryFragment = MessageHistoryFragment.newInstance()

    override fun createFragment(): Fragment = fragment

    companion object {

        fun createIntent(context: Context) = Intent(context, MessageHistoryActivity::class.java)
    }
}
