package com.cylevel.frances_provider.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.activity.NotificationDialogActivity
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.remotenotification.AppFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.support.v7.widget.RecyclerView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.providerapi.ChatEntry
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PushTest : AppTest() {

    private val service by lazy { Robolectric.setupService(AppFirebaseMessagingService::class.java) }
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(mutableMapOf(*data)))

    /** The screens a notification's tap opens, as "Activity extras". */
    private fun stack(i: Int) = shadowOf(notifications[i].contentIntent).savedIntents.map {
        "${it.component!!.shortClassName.substringAfterLast('.')} ${it.extras?.keySet()?.sorted()?.map { k -> "$k=${it.extras!!.get(k)}" }}"
    }

    @org.junit.After
    fun resetBroadcasts() {
        android.support.v4.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun tripMessage() {
        service.onNewToken("token-1")
        assertEquals("token-1", preferences.getRegId())
        logIn<Activity>()
        preferences.setVinValidated(true)
        launch<HomeActivity>(HomeActivity.newIntent(app))
        shadowOf(app).clearNextStartedActivities()
        println("BG ${com.cylevel.frances_provider.application.ProviderApplication.isBackgrounded(app)} ${android.arch.lifecycle.ProcessLifecycleOwner.get().lifecycle.currentState}")
        val lbm = android.support.v4.content.LocalBroadcastManager.getInstance(app)
        println("LBM ${lbm.javaClass.getDeclaredField("mAppContext").apply { isAccessible = true }.get(lbm) === app} ${lbm.javaClass.getDeclaredField("mReceivers").apply { isAccessible = true }.get(lbm)}")
        push("NotificationType" to "1", "Data" to """{"Message":"Trip 5001 changed","TripId":5001}""")
        idle()
        println("STACK ${stack(0)}")
        val dialog = follow<NotificationDialogActivity>()
        idle()
        println("DIALOG ${shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message}")
    }

    @Test
    fun chatMessage() {
        logIn<Activity>()
        val chat = launch<ChatActivity>(ChatActivity.createIntent(app, 5002, 9001))
        val list = chat.findViewById<RecyclerView>(R.id.messageDetailsListView)
        waitUntil { list.adapter!!.itemCount == 4 }
        shadowOf(app).clearNextStartedActivities()
        println("BG ${com.cylevel.frances_provider.application.ProviderApplication.isBackgrounded(app)} ${android.arch.lifecycle.ProcessLifecycleOwner.get().lifecycle.currentState}")
        synchronized(server.data) {
            server.data.threads.first { it.parentMessageId == 9001 }.messages += ChatEntry("2024-05-01T09:00:00", "Gate is open", "Dispatch")
        }
        push("NotificationType" to "2", "Data" to """{"Message":"Gate is open","TripId":5002,"ParentMessageId":9001}""")
        waitUntil { list.adapter!!.itemCount == 5 }
        println("STACK ${stack(0)}")
        println("NEXT ${shadowOf(app).nextStartedActivity}")
    }

    @Test
    fun refusesBadPayloads() {
        logIn<Activity>()
        shadowOf(app).clearNextStartedActivities()
        push("Data" to """{"Message":"No type","TripId":5001}""")
        push("NotificationType" to "1")
        push("NotificationType" to "one", "Data" to """{"Message":"Bad type","TripId":5001}""")
        idle()
        assertEquals(0, notifications.size)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
