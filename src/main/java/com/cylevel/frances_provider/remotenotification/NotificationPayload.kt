/*
 * Holds a parsed notification and builds the PendingIntent opened when it is tapped. The type
 * picks a synthetic back stack: HomeActivity, then a list screen, then the detail screen for the
 * trip or chat unwrapped from parcelData. NotificationPayloadParser only produces types 1 to 4
 * with matching parcel contents, so the else branch is not reached for parser output.
 */
package com.cylevel.frances_provider.remotenotification

import android.app.PendingIntent
import android.content.Context
import android.os.Parcelable
import android.support.v4.app.TaskStackBuilder
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.messagehistory.MessageHistoryActivity
import com.cylevel.frances_provider.presentation.ui.ridedetails.RideDetailsActivity
import com.cylevel.frances_provider.presentation.ui.rideslist.RidesListActivity
import com.cylevel.frances_provider.remotenotification.model.NotificationChatData
import com.cylevel.frances_provider.remotenotification.model.NotificationTripData
import org.parceler.Parcels

data class NotificationPayload(
        val type: Int,
        val message: String,
        val parcelData: Parcelable
) {

    fun createPendingIntent(context: Context): PendingIntent {

        // Adds HomeActivity's declared parent activities, if any, then HomeActivity itself, so
        // Back from the final screen walks down to home.
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(HomeActivity::class.java)
        stackBuilder.addNextIntent(HomeActivity.newIntent(context))

        when (type) {

            // For type 1, parcelData must wrap NotificationTripData; its tripId opens ride details
            // above the rides list.
            1 -> {
                stackBuilder.addNextIntent(RidesListActivity.newIntent(context))
                val tripData = Parcels.unwrap<NotificationTripData>(parcelData)
                stackBuilder.addNextIntent(RideDetailsActivity.createIntent(context, tripData.tripId))
            }

            2 -> {
                stackBuilder.addNextIntent(MessageHistoryActivity.createIntent(context))
                val chatData = Parcels.unwrap<NotificationChatData>(parcelData)
                stackBuilder.addNextIntent(ChatActivity.createIntent(context, chatData.tripId, chatData.parentMessageId))
            }

            // Types 3 and 4 build the same stack as type 1.
            3, 4 -> {
                stackBuilder.addNextIntent(RidesListActivity.newIntent(context))
                val tripData = Parcels.unwrap<NotificationTripData>(parcelData)
                stackBuilder.addNextIntent(RideDetailsActivity.createIntent(context, tripData.tripId))
            }

            else -> {
                // Unknown notification type
                throw IllegalStateException("Unknown notification type: $type")
            }
        }
        // The request code comes from nanoTime narrowed to Int, so each payload gets its own
        // PendingIntent rather than FLAG_UPDATE_CURRENT overwriting the extras of an earlier one.
        return stackBuilder.getPendingIntent(System.nanoTime().toInt(), PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

}
