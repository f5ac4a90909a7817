/*
 * Launches the app from its launcher intent, waits 1.5 s so the splash can hand over to its next
 * screen, then prints both screens' class names and saves the next screen's whole window as a
 * full-quality PNG under target.
 */
package com.cylevel.frances_provider

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example: the app from its launcher intent against the replacement server, the splash let
 * pass, then the screen shown is printed and drawn to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test
    fun start() {
        val splash = launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Shown: ${splash.javaClass.simpleName}")
        idle(1500)
        val screen = follow<Activity>()
        println("Shown: ${screen.javaClass.simpleName}")
        val view = screen.window.decorView
        // The picture takes the decor view's laid-out size, so the window must already be
        // measured; a zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }
}
