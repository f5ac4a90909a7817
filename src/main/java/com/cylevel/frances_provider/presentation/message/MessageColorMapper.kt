/*
 * Gives each message type a color resource; the exhaustive when stops compilation until every new
 * type has one.
 */
package com.cylevel.frances_provider.presentation.message

import android.support.annotation.ColorRes
import com.cylevel.frances_provider.R

object MessageColorMapper {

    @ColorRes
    fun colorResFor(type: MessageType): Int = when (type) {
        MessageType.INFO -> R.color.info
        MessageType.ERROR -> R.color.error
        MessageType.SUCCESS -> R.color.success
    }
}
