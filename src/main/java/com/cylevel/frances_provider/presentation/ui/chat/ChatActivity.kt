/*
 * Secure activity for the chat screen. createIntent packs a trip id and a parent message id as
 * extras. When the base class asks for its fragment, attachFragment reads those extras back and
 * passes them to ChatFragment.
 */
package com.cylevel.frances_provider.presentation.ui.chat

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class ChatActivity : SecureActivity<Fragment>() {

    override fun createFragment(): Fragment = attachFragment()

    fun attachFragment(): ChatFragment {
        val extras = intent.extras
        // A missing key returns getInt's default and a null bundle hits the elvis, so either case
        // yields 0 for that id.
        val parentMessageId = extras?.getInt(PARENT_MESSAGE_ID_KEY, 0) ?: 0
        val tripId = extras?.getInt(TRIP_ID_KEY, 0) ?: 0

        return ChatFragment.newInstance(tripId, parentMessageId)
    }

    companion object {
        /**
         * createIntent and attachFragment share these keys, so both sides read and write the same
         * extras.
         */
        private const val PARENT_MESSAGE_ID_KEY = "parentMessageId"
        private const val TRIP_ID_KEY = "tripId"

        fun createIntent(context: Context, tripId: Int, parentMessageId: Int) =
                Intent(context, ChatActivity::class.java).also {
                    it.putExtra(TRIP_ID_KEY, tripId)
                    it.putExtra(PARENT_MESSAGE_ID_KEY, parentMessageId)
                }
    }
}
