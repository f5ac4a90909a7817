package com.cylevel.frances_provider.presentation.ui.home

import com.cylevel.frances_provider.presentation.base.ViewEvent

/**
 * Home posts no one-off events; its entries navigate through NavigationEvent.
 */
sealed class HomeEvent : ViewEvent
