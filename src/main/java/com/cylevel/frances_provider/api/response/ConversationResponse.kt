/*
 * Wraps the list of chat messages parsed from the MessagesList key.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class ConversationResponse(
        @SerializedName("MessagesList")
        val messages: List<ChatMessage>
)
