/*
 * Drives the message history screen against the test server and reads what it shows. The first
 * test logs in and waits for the driver's two threads to load. It reads each row's three text
 * views through the row helper, then taps the first row and checks the extras that reach the chat
 * screen. The second test first deletes the driver's threads from the server data. It waits for
 * the messages GET to be answered, then checks that the empty-state text has replaced the list.
 */
package com.cylevel.frances_provider.messages

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.frances_provider.presentation.ui.messagehistory.MessageHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageHistoryTest : AppTest() {

    /** A row as "group | last text | unread badge (or -)". */
    private fun RecyclerView.row(i: Int): String {
        // A RecyclerView only creates child rows during layout, so measuring and laying it out in
        // a 1080x1920 box makes getChildAt return a row instead of null.
        measure(0, 0); layout(0, 0, 1080, 1920)
        val row = getChildAt(i)
        // A hidden view reads as "-", so a thread with no unread messages ends in "| -" rather
        // than in whatever the badge last held.
        fun text(id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "-" }
        return "${text(R.id.parentMessageIdTextView)} | ${text(R.id.chatMessageTextView)} | ${text(R.id.unreadMessageTextView)}"
    }

    @Test
    fun listsThreadsAndOpensChat() {
        logIn<android.app.Activity>()
        val history = launch<MessageHistoryActivity>(MessageHistoryActivity.createIntent(app))
        val list = history.findViewById<RecyclerView>(R.id.messageHistory)
        // The adapter fills only after the server answers, so the count is polled instead of read
        // once.
        waitUntil { list.adapter!!.itemCount == 2 }
        // Newest thread first; the unread badge shows only on the thread with unread messages.
        assertEquals("TG-5002 | Gate code is 4512. | 2", list.row(0))
        assertEquals("TG-5004 | Thanks for the smooth ride. | -", list.row(1))
        assertEquals(View.GONE, history.findViewById<View>(R.id.noConversationTextView).visibility)

        list.getChildAt(0).performClick()
        idle()
        val chat = follow<ChatActivity>()
        // The default 0 makes a missing extra fail the comparison instead of passing by accident.
        assertEquals(5002, chat.intent.getIntExtra("tripId", 0))
        assertEquals(9001, chat.intent.getIntExtra("parentMessageId", 0))
    }

    @Test
    fun emptyHistoryShowsText() {
        // The lock is taken because the server touches the same data from its own thread. Removing
        // driver 101's threads makes the GET return none.
        synchronized(server.data) { server.data.threads.removeAll { it.driverId == 101 } }
        logIn<android.app.Activity>()
        val history = launch<MessageHistoryActivity>(MessageHistoryActivity.createIntent(app))
        // Waits until the log holds a successful messages GET before the two visibilities are
        // checked.
        waitUntil { "GET Message/GetMessages 200" in server.requestLog }
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.noConversationTextView).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.messageHistory).visibility)
    }
}
