/*
 * Message summary for one trip: its parent message id, its trip id and nullable group id, an
 * unread count, a nullable text and a read flag.
 */
package com.cylevel.frances_provider.api.response

import com.google.gson.annotations.SerializedName

data class TripsMessage (
        @field:SerializedName("ParentMessageId")
        val parentMessageId: Int,
        @field:SerializedName("TripId")
        val tripId: Int,
        @field:SerializedName("TripGroupId")
        val tripGroupId: String?,
        @field:SerializedName("UnreadCount")
        val unreadCount: Int,
        @field:SerializedName("Text")
        val message: String?,
        @field:SerializedName("IsRead")
        val isRead: Boolean
)
