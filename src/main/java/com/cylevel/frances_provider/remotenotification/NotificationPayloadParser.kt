package com.cylevel.frances_provider.remotenotification

import android.os.Parcelable
import com.google.gson.Gson
import com.cylevel.frances_provider.remotenotification.model.MessageData
import com.cylevel.frances_provider.remotenotification.model.NotificationChatData
import com.cylevel.frances_provider.remotenotification.model.NotificationTripData
import org.parceler.Parcels

class NotificationPayloadParser(private val gson: Gson) {

    /**
     * Return notification's payload if data is in expected format. Otherwise null.
     */
    fun parse(dataPayload: MutableMap<String, String>): NotificationPayload? {
        return try {
            // A non-numeric or unknown NotificationType, or Data that is not the expected JSON,
            // yields null through the catch below. A missing NotificationType or Data also yields null.
            val type = dataPayload["NotificationType"]?.toInt()
            if (type != null) {
                val data = dataPayload["Data"]
                if (data != null) {
                    val messageData = gson.fromJson(data, MessageData::class.java)
                    // Data is parsed twice: once for the shared message text, once into the
                    // type-specific model.
                    val parcelData = parseParcelData(data, type)

                    NotificationPayload(type, messageData.message, parcelData)
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * Types 1, 3 and 4 carry trip data and type 2 carries chat data. Any other type throws, and
     * parse turns that into null.
     */
    private fun parseParcelData(data: String, type: Int): Parcelable {
        return when (type) {
            1, 3, 4 -> {
                Parcels.wrap(gson.fromJson(data, NotificationTripData::class.java))
            }
            2 -> {
                Parcels.wrap(gson.fromJson(data, NotificationChatData::class.java))
            }
            else -> {
                // Unknown notification type
                throw IllegalStateException("Unknown notification type: $type")
            }
        }
    }
}
