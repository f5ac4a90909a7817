/*
 * Pairs message text with a type that chooses its color resource.
 */
package com.cylevel.frances_provider.presentation.message

import android.support.annotation.ColorRes

data class UiMessage(val message: String?, val type: MessageType) {
    @ColorRes
    fun getColorRes() = MessageColorMapper.colorResFor(type)
}
