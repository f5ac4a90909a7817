package com.cylevel.frances_provider.presentation.ui.rideslist

import com.cylevel.frances_provider.api.response.TripDetails
import com.cylevel.frances_provider.presentation.base.ViewEvent

/**
 * Each subclass needs a branch in RidesListFragment.onViewEvent, or it is silently ignored.
 */
sealed class RidesListEvent : ViewEvent {
    object StartLocationAcquisition : RidesListEvent()
    object OpenNavigation : RidesListEvent()
    data class RenderRidesList(val rides: List<TripDetails>) : RidesListEvent()
    data class ShowSortByPopup(val sortBy: SortByType) : RidesListEvent()
}
