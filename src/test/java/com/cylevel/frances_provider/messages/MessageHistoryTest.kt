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

    private fun RecyclerView.row(i: Int): View {
        measure(0, 0); layout(0, 0, 1080, 1920)
        return getChildAt(i)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsThreadsAndOpensChat() {
        logIn<android.app.Activity>()
        val history = launch<MessageHistoryActivity>(MessageHistoryActivity.createIntent(app))
        val list = history.findViewById<RecyclerView>(R.id.messageHistory)
        waitUntil { list.adapter!!.itemCount == 2 }
        val first = list.row(0)
        println("ROW0 " + first.text(R.id.parentMessageIdTextView) + " | " + first.text(R.id.chatMessageTextView) + " | " + first.text(R.id.unreadMessageTextView) + " vis=" + first.findViewById<View>(R.id.unreadMessageTextView).visibility)
        val second = list.row(1)
        println("ROW1 " + second.text(R.id.parentMessageIdTextView) + " | " + second.text(R.id.chatMessageTextView) + " | " + second.text(R.id.unreadMessageTextView) + " vis=" + second.findViewById<View>(R.id.unreadMessageTextView).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.noConversationTextView).visibility)
        first.performClick()
        idle()
        val chat = follow<ChatActivity>()
        println("CHAT " + chat.intent.extras)
    }
}
