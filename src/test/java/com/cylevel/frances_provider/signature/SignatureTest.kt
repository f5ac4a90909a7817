/*
 * Runs with native graphics so the pad really draws and compresses. The first save on an empty
 * pad, and a save after drawing and then clearing, must both be refused with a toast and leave the
 * screen open. A save after drawing must finish with RESULT_OK and a Base64 string that decodes to
 * JPEG bytes.
 */
package com.cylevel.frances_provider.signature

import android.app.Activity
import android.util.Base64
import com.cylevel.frances_provider.AppTest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.drawOn
import com.cylevel.frances_provider.lastToast
import com.cylevel.frances_provider.presentation.ui.signature.SignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 8: the signature pad returns what was drawn as a Base64 JPEG, and refuses an empty pad. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest : AppTest() {
    @Test
    fun emptyPadIsRefusedAndDrawnPadReturnsBase64Jpeg() {
        logIn<Activity>()
        val screen = launch<Activity>(SignatureActivity.createIntent(app))
        screen.click(R.id.saveButton)
        idle()
        assertEquals(app.getString(R.string.draw_signature), lastToast())
        assertFalse(screen.isFinishing)

        screen.drawOn(R.id.signature_pad)
        // Clearing after a drawing makes the pad empty again, so the save that follows is refused
        // too.
        screen.click(R.id.clearButton)
        idle()
        screen.click(R.id.saveButton)
        idle()
        assertFalse(screen.isFinishing)

        screen.drawOn(R.id.signature_pad)
        screen.click(R.id.saveButton)
        idle()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Flag 0 is Base64.DEFAULT.
        val jpeg = Base64.decode(shadowOf(screen).resultIntent.getStringExtra("result"), 0)
        // Kotlin bytes are signed, so each is masked with 0xFF before comparing. Every JPEG stream
        // starts with the two bytes FF D8.
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
    }
}
