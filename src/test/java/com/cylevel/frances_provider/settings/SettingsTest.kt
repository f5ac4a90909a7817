package com.cylevel.frances_provider.settings

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.widget.TextView
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.frances_provider.presentation.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun logsOutAfterConfirm() {
        logIn<Activity>()
        preferences.setVinValidated(true)
        val home = launch<HomeActivity>(HomeActivity.newIntent(app))
        home.click(R.id.providerSettingLayout)
        val settings = follow<SettingsActivity>()
        assertEquals("Alex Morgan", settings.text(R.id.driverNameTextView))
        assertEquals("Harbor Transit", settings.text(R.id.companyNameTextView))
        println("VER " + settings.text(R.id.appVersionTextView))
        settings.click(R.id.logoutTextView)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.yesTextView).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertNull(preferences.getAuthToken())
        println("LOG ${server.requestLog}")
    }

    @Test
    fun passwordRules() {
        logIn<Activity>()
        preferences.setPassword("secret1") // kept as the login screen keeps it with remember me
        val settings = launch<SettingsActivity>(SettingsActivity.newIntent(app))
        settings.click(R.id.changePasswordTextView)
        fun submit(old: String, new: String, confirm: String): String {
            settings.type(R.id.oldPasswordEditText, old)
            settings.type(R.id.newPasswordEditText, new)
            settings.type(R.id.confirmPasswordEditText, confirm)
            settings.click(R.id.submitChangePasswordTextView)
            idle()
            return lastToast()
        }
        assertEquals(app.getString(R.string.previous_password), submit("secret1", "secret1", "secret1"))
        assertEquals(app.getString(R.string.old_password_incorrect), submit("wrong1", "secret9", "secret9"))
        assertEquals(app.getString(R.string.password_length), submit("secret1", "abc", "abc"))
        assertEquals(app.getString(R.string.password_notmatch), submit("secret1", "secret9", "secret8"))
        submit("secret1", "secret9", "secret9")
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        println("LOG ${server.requestLog} ${server.data.drivers[0].password}")
    }

    @Test
    fun changesDefaultSignature() {
        logIn<Activity>()
        val settings = launch<SettingsActivity>(SettingsActivity.newIntent(app))
        settings.click(R.id.signatureImageView)
        val request = shadowOf(settings).peekNextStartedActivityForResult()
        println("REQ ${request.requestCode}")
        val pad = follow<Activity>()
        val view = pad.findViewById<android.view.View>(R.id.signature_pad)
        println("PAD ${view.width}x${view.height}")
        (0..8).forEach { i ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 8 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, action, 20f + i * 30, 40f + i * 10, 0))
        }
        pad.click(R.id.saveButton)
        val result = shadowOf(pad).resultIntent
        val signature = result.getStringExtra("result")!!
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitUntil { preferences.getDriver()!!.driverSignature == signature }
        println("LOG ${server.requestLog} ${server.data.drivers[0].signature == signature}")
    }
}
