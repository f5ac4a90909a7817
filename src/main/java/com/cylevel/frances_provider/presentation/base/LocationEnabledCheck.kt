/*
 * Abstracts a yes-or-no availability check behind the single isAvailable method.
 */
package com.cylevel.frances_provider.presentation.base

interface LocationEnabledCheck {
    fun isAvailable(): Boolean
}
