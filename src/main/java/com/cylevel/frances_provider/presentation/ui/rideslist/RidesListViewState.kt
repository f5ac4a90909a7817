/*
 * Holds the rides-list screen state. Its defaults are a visible list, the SCHEDULED filter, the
 * TRIP_ID sort and no loading, and the fragment reads isRidesListVisible and isLoading.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

import com.cylevel.frances_provider.presentation.base.LoadingView

data class RidesListViewState(
        val isRidesListVisible: Boolean = true,
        val filterType: RideListType = RideListType.SCHEDULED,
        val sortByType: SortByType = SortByType.TRIP_ID,
        val isRefreshLayoutVisible: Boolean = false,
        override var isLoading: Boolean = false
) : LoadingView
