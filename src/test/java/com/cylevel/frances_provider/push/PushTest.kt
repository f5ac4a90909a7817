/*
 * Feeds Firebase data messages straight into the app's messaging service and checks every result:
 * the posted notifications, the back stack that each notification's tap intent rebuilds, the alert
 * dialog activity, and the reload of an open chat. push turns key/value pairs into a RemoteMessage
 * data map. stack finds the single notification with a given text and lists the intents saved in
 * its PendingIntent as class name plus sorted extras. dialogMessage follows the started
 * NotificationDialogActivity and reads the newest alert's message. Payloads with a missing,
 * non-numeric or unknown type, or with no Data or non-JSON Data, must produce neither a
 * notification nor a started activity.
 */
package com.cylevel.frances_provider.push

import android.app.Activity
import android.app.NotificationManager
import android.support.v7.widget.RecyclerView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.activity.NotificationDialogActivity
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.remotenotification.AppFirebaseMessagingService
import com.cylevel.providerapi.ChatEntry
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PushTest : AppTest() {

    private val service by lazy { Robolectric.setupService(AppFirebaseMessagingService::class.java) }
    /**
     * A getter, so each read returns the notifications posted so far rather than a list taken
     * once.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(mutableMapOf(*data)))

    /** The screens a notification's tap opens, each as "Activity [extras]". */
    private fun stack(text: String) = shadowOf(notifications.single { shadowOf(it).contentText == text }.contentIntent).savedIntents.map { intent ->
        "${intent.component!!.className.substringAfterLast('.')} ${intent.extras?.let { e -> e.keySet().sorted().map { "$it=${e.get(it)}" } }}"
    }

    private fun dialogMessage(): String {
        follow<NotificationDialogActivity>()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun tripMessage() {
        // The token is stored as the registration id even before anyone has logged in.
        service.onNewToken("token-1")
        assertEquals("token-1", preferences.getRegId())
        logIn<Activity>()
        preferences.setVinValidated(true)
        launch<HomeActivity>(HomeActivity.newIntent(app))
        // Cleared so that later checks see only what the pushes start.
        shadowOf(app).clearNextStartedActivities()

        listOf(1, 3, 4).forEach { type ->
            push("NotificationType" to "$type", "Data" to """{"Message":"Trip 500$type changed","TripId":500$type}""")
            idle(5)
            assertEquals(listOf("HomeActivity null", "RidesListActivity null", "RideDetailsActivity [tripId=500$type]"),
                stack("Trip 500$type changed"))
        }
        // All three pushes open the dialog. The newest alert holds the last push's text, which is
        // type 4's.
        assertEquals("Trip 5004 changed", dialogMessage())
    }

    @Test
    fun chatMessageOpensChatAndReloadsIt() {
        logIn<Activity>()
        // The chat opens on the same trip and parent message that the push below names.
        val chat = launch<ChatActivity>(ChatActivity.createIntent(app, 5002, 9001))
        val list = chat.findViewById<RecyclerView>(R.id.messageDetailsListView)
        // The four seeded entries must be on screen before the fifth is added on the server.
        waitUntil { list.adapter!!.itemCount == 4 }
        shadowOf(app).clearNextStartedActivities()
        synchronized(server.data) {
            // The entry is appended on the server before the push arrives, so the reload that the
            // push triggers finds five entries.
            server.data.threads.first { it.parentMessageId == 9001 }.messages += ChatEntry("2024-05-01T09:00:00", "Gate is open", "Dispatch")
        }

        push("NotificationType" to "2", "Data" to """{"Message":"Gate is open","TripId":5002,"ParentMessageId":9001}""")
        waitUntil { list.adapter!!.itemCount == 5 } // the open chat of that trip reloads
        assertEquals(listOf("HomeActivity null", "MessageHistoryActivity null", "ChatActivity [parentMessageId=9001, tripId=5002]"),
            stack("Gate is open"))
        assertEquals("Gate is open", dialogMessage())
    }

    @Test
    fun refusesBadPayloads() {
        logIn<Activity>()
        shadowOf(app).clearNextStartedActivities()
        // Five bad payloads in turn: no type, no Data, a non-numeric type, an unknown type 5, and
        // Data that is plain text instead of JSON.
        push("Data" to """{"Message":"No type","TripId":5001}""")
        push("NotificationType" to "1")
        push("NotificationType" to "one", "Data" to """{"Message":"Bad type","TripId":5001}""")
        push("NotificationType" to "5", "Data" to """{"Message":"Unknown type","TripId":5001}""")
        push("NotificationType" to "1", "Data" to "Trip 5001 changed")
        idle()
        assertEquals(0, notifications.size)
        // No activity is started either, so none of the bad payloads reached the dialog path.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
