/*
 * The chat screen's only one-off event; ChatFragment replaces its whole message list with the
 * history and passes driverName along with it.
 */
package com.cylevel.frances_provider.presentation.ui.chat

import com.cylevel.frances_provider.api.response.ChatMessage
import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class ChatEvent : ViewEvent {

    /**
     * Posted only with a non-empty history. driverName labels the messages the driver sent.
     */
    class RenderChatMessages(val driverName: String, val history: List<ChatMessage>) : ChatEvent()
}
