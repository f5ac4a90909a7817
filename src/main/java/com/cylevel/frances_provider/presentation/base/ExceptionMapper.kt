/*
 * Declares one conversion from any Exception into a UiMessage for display.
 */
package com.cylevel.frances_provider.presentation.base

import com.cylevel.frances_provider.presentation.message.UiMessage

interface ExceptionMapper {

    fun mapError(exception: Exception): UiMessage
}
