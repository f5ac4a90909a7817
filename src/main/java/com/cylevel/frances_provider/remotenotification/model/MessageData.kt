package com.cylevel.frances_provider.remotenotification.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

/**
 * The text every notification's Data carries, whatever its type.
 */
@Parcel
data class MessageData(
        @field:SerializedName("Message")
        @JvmField
        var message: String = ""
)
