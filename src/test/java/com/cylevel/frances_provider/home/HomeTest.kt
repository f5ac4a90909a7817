/*
 * Opens Home through an activity controller for a logged-in driver. It checks the shown name and
 * unread count, and the screen each of the three entries opens. The badge must hide after the
 * screen resumes once the messages are read, and recreation must not stack a second fragment. The
 * controller is kept so the test can drive pause, stop, resume, recreate and destroy itself.
 */
package com.cylevel.frances_provider.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.messagehistory.MessageHistoryActivity
import com.cylevel.frances_provider.presentation.ui.rideslist.RidesListActivity
import com.cylevel.frances_provider.presentation.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 5: Home shows the driver and the unread count, and opens the rides, messages and settings. */
class HomeTest : AppTest() {
    @Test
    fun showsDriverAndUnreadCountAndOpensItsEntries() {
        logIn<Activity>()
        // setup runs create through resume; keeping the controller lets later steps replay the
        // lifecycle.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.newIntent(app)).setup()
        val home = controller.get()
        idle()
        val badge = home.findViewById<View>(R.id.unreadMessagesCountBadge)
        // The badge turns visible only after the unread count arrives from the server.
        waitUntil { badge.visibility == View.VISIBLE }
        assertEquals("Alex Morgan", home.findViewById<TextView>(R.id.appUsername).text.toString())
        assertEquals("2", home.findViewById<TextView>(R.id.unreadMessagesCountTextView).text.toString())

        for ((entry, screen) in listOf(R.id.viewScheduleLayout to RidesListActivity::class.java,
                R.id.chatLayout to MessageHistoryActivity::class.java, R.id.providerSettingLayout to SettingsActivity::class.java)) {
            home.click(entry)
            idle()
            // Each entry must start exactly its matching screen.
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }

        // The messages are read elsewhere; Home asks again when it is shown again and hides the badge.
        synchronized(server.data) { server.data.threads.forEach { t -> t.messages.forEach { it.isRead = true } } }
        // A full stop and start cycle stands in for leaving Home and coming back.
        controller.pause().stop().start().resume()
        waitUntil { badge.visibility == View.GONE }
        assertEquals("0", home.findViewById<TextView>(R.id.unreadMessagesCountTextView).text.toString())

        // Turned, the screen keeps the one fragment it restores.
        controller.recreate()
        idle()
        // Counts fragments in the container after recreate; two would mean a new one was added on
        // top of the restored one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.id == R.id.container })
        // Ends the lifecycle so the activity does not outlive the test.
        controller.pause().stop().destroy()
    }
}
