/*
 * Carries the ParentMessageId value returned in a send-message response.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class SendMessageResponse(
        @SerializedName("ParentMessageId")
        val parentMessageId: Int
)
