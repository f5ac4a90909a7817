package com.cylevel.frances_provider.presentation.ui.messagehistory

import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.api.response.TripsMessage
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.base.ViewState
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent

class MessageHistoryViewModel(
    private val apiClient: IRestApiClient,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivity: LocationEnabledCheck
) : BaseViewModel(appPreferences, schedulerProvider, messageFactory, connectivity) {

    override val currentState: ViewState
        get() = viewState

    var viewState = MessageHistoryViewState()

    /**
     * A stored driver is required; if driver is null, constructing this view model throws.
     */
    private val preferences: DriverInfo = appPreferences.driver!!

    init {
        // The first page is requested as soon as the view model is created.
        loadPage(1)
    }

    companion object {
        private const val PAGE_SIZE = 50
    }

    fun onRetry() {
        // This is the toolbar back action, so it leaves the screen rather than reloading.
        postNavigation(NavigationEvent.NavigateBack)
    }

    private fun loadPage(page: Int) {
        // Page 1 gives startCount 1 and endCount 51; page 2 gives 51 and 101.
        val startCount = ((page - 1) * PAGE_SIZE) + 1
        val endCount = startCount + PAGE_SIZE

        runSingle(
            single = apiClient.getMessages(
                providerId = preferences.providerId,
                groupId = preferences.driverId,
                startCount = startCount,
                endCount = endCount
            ).a(3L),
            onSuccess = {
                if (it.data.trips.isNotEmpty()) {
                    // An empty result posts no event. The state update below then hides the list
                    // and shows the empty-conversation text.
                    postEvent(MessageHistoryEvent.HistoryLoaded(it.data.trips))
                }
                viewState = viewState.copy(showMessagesList = it.data.trips.isNotEmpty())

                publishCurrentState()
            },
            onError = { handleError(it) },
            showLoadingIndicator = true
        )
    }

    fun openConversation(conversation: TripsMessage) {
        // The conversation's tripId is sent as the chat's tripGroupId.
        postNavigation(
            NavigationEvent.NavigateToChat(
                parentMessageId = conversation.parentMessageId,
                tripGroupId = conversation.tripId
            )
        )
    }
}
