/*
 * Groups UI and file helpers: a top-aligned long toast built from a custom layout, Base64
 * conversion of bitmaps in both directions, and wiping the app cache directory. Both Base64
 * helpers use Base64.DEFAULT, so output of the encoder can be fed to the decoder. The cache wipe
 * walks the directory tree depth first and ignores any failure.
 */
package com.cylevel.frances_provider.comman

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.cylevel.frances_provider.R
import java.io.ByteArrayOutputStream
import java.io.File

object UiHelper {

    /**
     * ctx must be an Activity, otherwise the cast throws ClassCastException; color is a color
     * resource id, not a color value.
     */
    fun showCustomToast(ctx: Context, message: String, color: Int) {


        // Inflate the custom toast layout
        val inflater = (ctx as Activity).layoutInflater
        // With attachToRoot false the container only supplies layout parameters, and a null
        // container is allowed.
        val layout = inflater.inflate(
            R.layout.custom_toast,
            ctx.findViewById<View>(R.id.custom_toast_container) as? ViewGroup,
            false
        )

        // Set the background color from the given color resource
        layout.setBackgroundColor(ContextCompat.getColor(ctx, color))

        val text = layout.findViewById<TextView>(R.id.messageTextView)


        // Set the text
        text.text = message

        // Create and show the toast
        val toast = Toast(ctx)
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    fun decodeBase64Bitmap(input: String): Bitmap {
        // Malformed input throws IllegalArgumentException.
        val decodedBytes = Base64.decode(input, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    fun encodeBitmapToBase64(image: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int): String {
        val byteArrayOS = ByteArrayOutputStream()
        // quality ranges 0 to 100 and is ignored by lossless formats such as PNG.
        image.compress(compressFormat, quality, byteArrayOS)
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT)
    }

    fun clearCache(context: Context) {
        try {
            val dir = context.cacheDir
            deleteRecursively(dir)
        } catch (e: Exception) {

        }

    }

    /**
     * A directory is deleted only after all its children, and the first child that fails ends the
     * walk with false; a null or missing path also returns false.
     */
    private fun deleteRecursively(file: File?): Boolean {
        if (file != null && file.isDirectory) {
            val children = file.list()
            for (i in children.indices) {
                val success = deleteRecursively(File(file, children[i]))
                if (!success) {
                    return false
                }
            }
            return file.delete()
        } else if (file != null && file.isFile) {
            return file.delete()
        } else {
            return false
        }
    }
}
