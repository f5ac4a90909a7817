/*
 * Shows one row per conversation in the message history list. The fragment fills the list through
 * setMessages and registers a click callback; each bind writes the trip group id, message text and
 * unread count into a row and wires its click to that callback.
 */
package com.cylevel.frances_provider.presentation.ui.messagehistory

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.TripsMessage
import com.cylevel.frances_provider.comman.makeVisibleOrGone

class MessageHistoryAdapter : RecyclerView.Adapter<MessageHistoryAdapter.ViewHolder>() {

    private val messages: MutableList<TripsMessage> = mutableListOf()
    private var onItemClickListener: ((TripsMessage) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.activity_message_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Passes the listener held at bind time, so a listener set later reaches only rows bound
        // after it.
        holder.bind(messages[position], onItemClickListener)
    }

    override fun getItemCount() = messages.size

    /**
     * Replaces the whole list but does not notify the RecyclerView; the caller must call a notify
     * method afterwards, as the fragment does.
     */
    fun setMessages(historyMessages: List<TripsMessage>) {
        messages.clear()
        messages.addAll(historyMessages)
    }

    fun setOnItemClickListener(onItemClickListener: (TripsMessage) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val parentMessageIdTextView = itemView.findViewById<TextView>(R.id.parentMessageIdTextView)
        private val chatMessageTextView = itemView.findViewById<TextView>(R.id.chatMessageTextView)
        private val unreadMessageTextView = itemView.findViewById<TextView>(R.id.unreadMessageTextView)

        fun bind(conversation: TripsMessage, listener: ((TripsMessage) -> Unit)?) {
            parentMessageIdTextView.text = conversation.tripGroupId
            chatMessageTextView.text = conversation.message
            unreadMessageTextView.text = conversation.unreadCount.toString()
            // The unread count is still written but hidden once the conversation is marked read,
            // whatever count it holds.
            unreadMessageTextView.makeVisibleOrGone(!conversation.isRead)
            itemView.setOnClickListener { listener?.invoke(conversation) }
        }
    }
}
