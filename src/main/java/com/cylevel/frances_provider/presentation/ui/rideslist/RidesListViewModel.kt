/*
 * Drives the rides list screen by keeping a RidesListViewState and loading the driver's trips with
 * its current filter and sort. Reload, refresh, sorting and filtering all go through fetchTrips,
 * which posts RenderRidesList and updates whether the list is visible. Opening a route takes two
 * steps: openNavigation stores pendingRide and posts OpenNavigation, and then onLocationActive
 * builds a route from the last known location. onLocationInactive drops the pending ride.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.TripDetails
import com.cylevel.frances_provider.api.response.TripStatusCode
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.exceptions.HttpConnectionException
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.CoordinateFormatter
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationAwareViewModel
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.message.MessageType
import io.reactivex.functions.Consumer

class RidesListViewModel(
        private val apiClient: IRestApiClient,
        private val resources: ResourceReader,
        private val geocoder: CoordinateFormatter,
        appPreferences: PreferenceStore,
        schedulerProvider: SchedulerProvider,
        messageFactory: ExceptionMapper,
        connectivity: LocationEnabledCheck
) : LocationAwareViewModel<RidesListViewState, RidesListEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    override var currentState = RidesListViewState()
    /**
     * Read once when the model is built; if no driver is stored, trips are requested for driver 0.
     */
    private val driverId = appPreferences.getDriver()?.driverId ?: 0
    private var pendingRide: TripDetails? = null

    fun reloadTrips(showLoading: Boolean = true){
        fetchTrips(driverId,currentState.filterType.label,currentState.sortByType.getLabel(),showLoading)
    }

    fun navigateBack() {
        postNavigation(NavigationEvent.NavigateBack)
    }

    /**
     * Clears isLoading and publishes that state before the map navigation is posted.
     */
    fun onLocationAcquired(latitude: String, longitude: String) {
        currentState = currentState.copy(isLoading = false)
        publishCurrentState()
        postNavigation(NavigationEvent.OpenGoogleMaps(latitude, longitude))
    }

    fun showMemberNotFound() {
        currentState = currentState.copy(isLoading = false)
        publishCurrentState()
        postMessage(resources.getString(R.string.message_can_not_find_member), MessageType.ERROR)
    }

    fun openSortByPopup() {
        postEvent(RidesListEvent.ShowSortByPopup(currentState.sortByType))
    }

    /**
     * Sorting changes sortByType and refetches with the loader shown, but it does not publish. The
     * new sort reaches observers only with a later publish.
     */
    fun sortByTripId(){
        currentState = currentState.copy(sortByType = SortByType.TRIP_ID)
        fetchTrips(driverId,currentState.filterType.label,currentState.sortByType.getLabel(),true)
    }

    fun sortByScheduleTime(){
        currentState = currentState.copy(sortByType = SortByType.SCHEDULE_TIME)
        fetchTrips(driverId,currentState.filterType.label,currentState.sortByType.getLabel(),true)
    }

    /**
     * Rides with a negative tripId are ignored, so no details screen opens for them.
     */
    fun openRideDetails(ride: TripDetails) {
        if(ride.tripId >= 0){
            postNavigation(NavigationEvent.NavigateToRideDetails(ride.tripId))
        }
    }

    fun openChat(ride: TripDetails) {
        postNavigation(NavigationEvent.NavigateToChat(ride.tripId,ride.parentMessageId))
    }

    /**
     * The ride is kept until onLocationActive or onLocationInactive runs; calling this again
     * replaces it.
     */
    fun openNavigation(ride: TripDetails) {
        pendingRide = ride
        postEvent(RidesListEvent.OpenNavigation)
    }

    /**
     * The loader is hidden and the flag is set without publishing. Because isRefreshLayoutVisible
     * is true, fetchTrips publishes the state on success, which clears the refresh indicator.
     */
    fun refreshTrips() {
        currentState = currentState.copy(isRefreshLayoutVisible = true)
        fetchTrips(driverId,currentState.filterType.label,currentState.sortByType.getLabel(),false)
    }

    override fun onLocationActive() {
        // pendingRide is cleared only when a last known location exists; without one, the ride
        // stays pending for the next onLocationActive.
        pendingRide?.let {
            val status = it.status
            appPreferences.getLastKnownLocation()?.let { location ->
                val origin = geocoder.formatCoordinates(location.latitude, location.longitude, 1)
                // A ride that is PICKED_UP or DROPPED_OFF routes to its drop-off address. Any
                // other status, null included, routes to the pickup: for example, a READY ride
                // routes from the current position to pickupAddress.
                val destination = if (status == TripStatusCode.PICKED_UP || status == TripStatusCode.DROPPED_OFF)
                    it.dropOffAddress else it.pickupAddress
                postNavigation(NavigationEvent.OpenGoogleMapsWithRoute(origin, destination))
                pendingRide = null
            }

        }
    }

    override fun onLocationInactive() {
        pendingRide = null
    }

    /**
     * Unlike the sort methods, this publishes the new filter before the request.
     */
    fun filterBy(type: RideListType)  {
        currentState = currentState.copy(filterType = type)
        publishCurrentState()
        fetchTrips(driverId, currentState.filterType.label, currentState.sortByType.getLabel(), true)
    }

    private fun fetchTrips(driverId: Int, status: String, sortBy: String, showLoading: Boolean) {
        // Only the first page of up to 50 trips is requested. The status and sort labels are
        // passed as they are.
        runSingle(apiClient.getTrips(driverId, status, 1, 50, sortBy), onSuccess = {
            val tripsResponse = it.data!!
            postEvent(RidesListEvent.RenderRidesList(tripsResponse.tripsInfoList))
            val wasRefreshVisible = currentState.isRefreshLayoutVisible
            currentState = currentState.copy(isRidesListVisible = !tripsResponse.tripsInfoList.isEmpty(), isRefreshLayoutVisible = false)
            if (wasRefreshVisible) {
                // Published only after a refresh; other loads leave the new isRidesListVisible for
                // the next publish.
                publishCurrentState()
            }
        }, showLoading = showLoading, onError = ConnectionErrorHandler)
    }

    /**
     * This handler is passed as onError to every trips request made through runSingle in
     * fetchTrips.
     */
    private object ConnectionErrorHandler: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            HttpConnectionException(throwable)
        }

    }
}
