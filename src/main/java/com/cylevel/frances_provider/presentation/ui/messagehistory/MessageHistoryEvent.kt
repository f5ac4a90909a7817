/*
 * Defines the one-off events the history view model posts to the fragment; HistoryLoaded carries a
 * non-empty list of conversations.
 */
package com.cylevel.frances_provider.presentation.ui.messagehistory

import com.cylevel.frances_provider.api.response.TripsMessage
import com.cylevel.frances_provider.presentation.base.ViewEvent

sealed class MessageHistoryEvent : ViewEvent {

    class HistoryLoaded(val history: List<TripsMessage>) : MessageHistoryEvent()
}
