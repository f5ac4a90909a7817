/*
 * Shows chat history in a RecyclerView. setData swaps in a new copy of the messages and the
 * driver's name. Each row inflates one layout that holds both a sender pair and a provider pair of
 * views. bind shows the provider pair, labelled with the driver's name, for messages whose
 * isSender is true. It shows the sender pair, labelled with the message's userName, for the rest.
 */
package com.cylevel.frances_provider.presentation.ui.chat

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.ChatMessage
import com.cylevel.frances_provider.comman.makeVisibleOrGone

class MessageHistoryAdapter : RecyclerView.Adapter<MessageHistoryAdapter.MessageViewHolder>() {

    /**
     * The adapter's own copy; getItemCount and onBindViewHolder both read it.
     */
    private val messages = mutableListOf<ChatMessage>()
    private var driverName = ""

    override fun onBindViewHolder(viewHolder: MessageViewHolder, position: Int) {
        viewHolder.bind(messages[position], driverName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MessageViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_message_history_item, parent, false))

    override fun getItemCount() = messages.size

    /**
     * Copies the elements, so later changes to the caller's list don't reach the adapter; the name
     * applies to every row.
     */
    fun setData(messages: List<ChatMessage>, driverName: String) {
        this.driverName = driverName
        this.messages.clear()
        this.messages.addAll(messages)
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val senderName: TextView = itemView.findViewById(R.id.senderNameTextView)
        private val senderMessage: TextView = itemView.findViewById(R.id.senderChatMessageTextView)
        private val providerName: TextView = itemView.findViewById(R.id.providerNameTextView)
        private val providerMessage: TextView = itemView.findViewById(R.id.providerChatMessageTextView)

        /**
         * For example, isSender true shows the provider pair with driverName and hides both sender
         * views.
         */
        fun bind(message: ChatMessage, driverName: String) {
            // Render views based on message type
            senderMessage.makeVisibleOrGone(!message.isSender)
            senderName.makeVisibleOrGone(!message.isSender)

            providerName.makeVisibleOrGone(message.isSender)
            providerMessage.makeVisibleOrGone(message.isSender)

            // Both pairs get text whatever their visibility, so a recycled holder whose side flips
            // never shows text left from an earlier message.
            providerName.text = driverName
            providerMessage.text = message.text

            senderName.text = message.userName
            senderMessage.text = message.text
        }
    }
}
