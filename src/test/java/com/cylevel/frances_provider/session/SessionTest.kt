/*
 * Checks how a 401 is handled once the server has expired the access tokens. If the refresh
 * succeeds, the failed messages GET is followed by a refresh-token grant and then replayed with a
 * new token. If the refresh tokens are revoked as well, the app shows an expiry toast, drops the
 * stored token and starts login.
 */
package com.cylevel.frances_provider.session

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.frances_provider.presentation.ui.messagehistory.MessageHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SessionTest : AppTest() {

    @Test
    fun refreshesExpiredTokenAndRetries() {
        logIn<Activity>()
        // Kept so the test can check the token was replaced and not merely reused.
        val expired = preferences.getAuthToken()!!.accessToken
        server.expireAccessTokens()
        val history = launch<MessageHistoryActivity>(MessageHistoryActivity.createIntent(app))
        waitUntil { history.findViewById<RecyclerView>(R.id.messageHistory).adapter!!.itemCount == 2 }
        assertEquals(listOf("GET Message/GetMessages 401", "POST oauth/token refresh_token 200", "GET Message/GetMessages 200"),
            server.requestLog.drop(2))
        assertNotEquals(expired, preferences.getAuthToken()!!.accessToken)
    }

    @Test
    fun refusedRefreshShowsErrorAndLogsOut() {
        logIn<Activity>()
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        launch<MessageHistoryActivity>(MessageHistoryActivity.createIntent(app))
        // Peeking leaves the activity in the queue, so polling it does not consume it.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        // The screen's own failed call may toast after it, so look through every toast shown.
        assertTrue(shadowOf(app).shownToasts.any {
            // The toast uses a custom view, so its text is read from messageTextView inside that
            // view.
            it.view!!.findViewById<TextView>(R.id.messageTextView).text == "The session has expired. Please log in again."
        })
        assertNull(preferences.getAuthToken())
    }
}
