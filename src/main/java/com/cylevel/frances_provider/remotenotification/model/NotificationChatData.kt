package com.cylevel.frances_provider.remotenotification.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

/**
 * Data of the chat notification (type 2): the thread whose chat opens on tap.
 */
@Parcel
data class NotificationChatData(
        @field:SerializedName("TripId")
        @JvmField
        var tripId: Int = 0,
        @field:SerializedName("ParentMessageId")
        @JvmField
        var parentMessageId: Int = 0
)
