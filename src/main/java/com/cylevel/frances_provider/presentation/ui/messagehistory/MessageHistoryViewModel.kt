/*
 * Loads the driver's message history and turns it into fragment events, state and navigation. Page
 * 1 loads from init with the driver from preferences; a non-empty result posts HistoryLoaded, and
 * the list flag is published either way. Back presses and row taps become navigation events.
 */
package com.cylevel.frances_provider.presentation.ui.messagehistory

import com.cylevel.frances_provider.api.DriverInfo
import com.cylevel.frances_provider.api.response.TripsMessage
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent

class MessageHistoryViewModel(
    private val apiClient: IRestApiClient,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivity: LocationEnabledCheck
) : BaseViewModel<MessageHistoryViewState, MessageHistoryEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    override val currentState: MessageHistoryViewState
        get() = viewState

    var viewState = MessageHistoryViewState()

    /**
     * Read once at construction; with no stored driver, !! throws and the view model is never
     * created.
     */
    private val driver: DriverInfo = appPreferences.getDriver()!!

    /**
     * Runs after driver is initialized because it is declared below it; the request starts as soon
     * as the view model exists.
     */
    init {
        loadPage(1)
    }

    companion object {
        private const val PAGE_SIZE = 50
    }

    fun navigateBack() {
        postNavigation(NavigationEvent.NavigateBack)
    }

    private fun loadPage(page: Int) {
        // Page 1: startCount = 0*50+1 = 1, endCount = 1+50 = 51; page 2 gives 51 and 101.
        val startCount = ((page - 1) * PAGE_SIZE) + 1
        val endCount = startCount + PAGE_SIZE

        runSingle(
            single = apiClient.getMessages(
                providerId = driver.providerId,
                driverId = driver.driverId,
                startNo = startCount,
                endNo = endCount
            ).retry(3L),
            onSuccess = {
                if (it.data?.tripsMessages.orEmpty().isNotEmpty()) {
                    // An empty or missing list posts no event, so the adapter keeps earlier rows;
                    // showMessagesList false then shows the empty text instead.
                    postEvent(MessageHistoryEvent.HistoryLoaded(it.data?.tripsMessages.orEmpty()))
                }
                viewState = viewState.copy(showMessagesList = it.data?.tripsMessages.orEmpty().isNotEmpty())

                publishCurrentState()
            },
            onError = { handleError(it) },
            showLoading = true
        )
    }

    fun openConversation(conversation: TripsMessage) {
        postNavigation(
            NavigationEvent.NavigateToChat(
                tripId = conversation.tripId,
                parentMessageID = conversation.parentMessageId
            )
        )
    }
}
