/*
 * Drives the chat screen for one thread against the replacement server. It checks the four stored
 * rows and that typed text enables the send button. It checks that a sent message clears the field
 * and returns as a fifth row. A message added straight on the server must appear only once the
 * test clock reaches the poll. Rx computation work is routed to a TestScheduler so the poll moves
 * only when the test advances it, and the plugins are reset after each test so the swap does not
 * reach other tests.
 */
package com.cylevel.frances_provider.chat

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.providerapi.ChatEntry
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class ChatTest : AppTest() {

    /**
     * Virtual clock: nothing scheduled on it runs until advanceTimeBy moves it.
     */
    private val clock = TestScheduler()

    /**
     * Undoes the computation-scheduler handler so later tests get Rx's normal schedulers again.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Each shown row as "name: text", from whichever side's pair is visible. */
    private fun RecyclerView.rows(): List<String> {
        // Rows exist as children only after the list is measured and laid out; the very tall
        // layout keeps every row of these short threads attached rather than recycled.
        measure(0, 0); layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }.map { row ->
            fun text(id: Int) = row.findViewById<TextView>(id).text
            // Each row holds both a provider pair and a sender pair of views; a visible provider
            // name selects the provider pair, otherwise the sender pair is read.
            if (row.findViewById<View>(R.id.providerNameTextView).visibility == View.VISIBLE)
                "${text(R.id.providerNameTextView)}: ${text(R.id.providerChatMessageTextView)}"
            else "${text(R.id.senderNameTextView)}: ${text(R.id.senderChatMessageTextView)}"
        }
    }

    @Test
    fun sendsAndPolls() {
        RxJavaPlugins.setComputationSchedulerHandler { clock } // the 60 s poll runs on this clock
        logIn<android.app.Activity>()
        val chat = launch<ChatActivity>(ChatActivity.createIntent(app, 5002, 9001))
        val list = chat.findViewById<RecyclerView>(R.id.messageDetailsListView)
        // The fetch is asynchronous, so the test waits for all four messages before reading rows.
        waitUntil { list.adapter!!.itemCount == 4 }
        val thread = listOf("Dispatch: Member uses a walker; please assist at the door.", "Alex Morgan: Will do.",
            "Dispatch: Member asks you to call on arrival.", "Dispatch: Gate code is 4512.")
        assertEquals(thread, list.rows())

        val send = chat.findViewById<View>(R.id.conversationSendButton)
        assertFalse(send.isEnabled)
        chat.type(R.id.enterMessageEditText, "On my way")
        assertTrue(send.isEnabled)
        // Clearing the text must disable the button again, so enabling follows the current text
        // and is not a one-way switch.
        chat.type(R.id.enterMessageEditText, "")
        assertFalse(send.isEnabled)
        chat.type(R.id.enterMessageEditText, "On my way")
        chat.click(R.id.conversationSendButton)
        // The field clears as soon as the server takes the message, before the thread is fetched again.
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s for a second GetConversation request, the refetch after sending,
        // pumping the main looper between checks so the app's callbacks run.
        while (server.requestLog.count { it.startsWith("GET Message/GetConversation") } < 2 && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
        assertEquals("", chat.findViewById<EditText>(R.id.enterMessageEditText).text.toString())
        waitUntil { list.adapter!!.itemCount == 5 }
        assertEquals(thread + "Alex Morgan: On my way", list.rows())
        assertEquals("", chat.findViewById<EditText>(R.id.enterMessageEditText).text.toString())
        assertFalse(send.isEnabled)

        // Adds the reply directly to the server's thread under the data's lock, with no request
        // from the app, so only a poll can bring it in.
        synchronized(server.data) {
            server.data.threads.first { it.parentMessageId == 9001 }.messages += ChatEntry("2024-05-01T09:00:00", "Thanks", "Dispatch")
        }
        // At 59 s the poll has not fired, so after a short idle the list must still hold five
        // rows.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        idle(300)
        assertEquals(5, list.adapter!!.itemCount)
        // One more second reaches the 60 s mark, so the poll fetches the thread and the sixth row
        // arrives.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        waitUntil { list.adapter!!.itemCount == 6 }
        assertEquals("Dispatch: Thanks", list.rows().last())
    }
}
