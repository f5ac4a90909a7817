/*
 * Drives the chat screen. startConversation stores the trip and parent ids, loads the conversation
 * with a progress indicator and starts a timer that reloads it every 60 seconds on the UI
 * scheduler. Typing updates the state and whether send is enabled. Submitting disables send, posts
 * the typed text, then clears the input, takes the parent id returned by the server and reloads.
 * Every fetch and send reads the shared tripId and parentMessageId fields, so these must be set
 * before a load starts.
 */
package com.cylevel.frances_provider.presentation.ui.chat

import com.cylevel.frances_provider.api.request.SendMessageRequestParams
import com.cylevel.frances_provider.api.response.ApiResponse
import com.cylevel.frances_provider.api.response.ConversationResponse
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.comman.rx.TickProvider
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ChatViewModel(private val apiClient: IRestApiClient,
                    private val rxObservablesProvider: TickProvider,
                    appPreferences: PreferenceStore,
                    schedulerProvider: SchedulerProvider,
                    messageFactory: ExceptionMapper,
                    connectivity: LocationEnabledCheck) :
        BaseViewModel<ChatViewState, ChatEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    /**
     * Stays 0 until startConversation or updateConversation sets it; a successful send replaces it
     * with the server's value.
     */
    private var parentMessageId = 0
    /**
     * Read once at construction, so the `!!` throws if no driver is stored; sends use this
     * driverId, while fetches re-read the driver each time.
     */
    private val userSession = appPreferences.getDriver()!!
    private var tripId = 0

    fun setParentMessageId(parentMessageId: Int) {
        this.parentMessageId = parentMessageId
    }

    override var currentState: ChatViewState = ChatViewState()

    fun startConversation(tripId: Int, parentMessageId: Int) {
        this.parentMessageId = parentMessageId
        this.tripId = tripId
        fetchConversation(true)
        startPolling()
    }

    fun navigateBack() = postNavigation(NavigationEvent.NavigateBack)

    fun navigateHome() = postNavigation(NavigationEvent.NavigateToHome)

    fun onMessageChanged(message: String) {
        // For example, clearing the field to "" turns the send button off.
        currentState = currentState.copy(typedMessage = message, isSendButtonEnabled = message.isNotEmpty())
        publishCurrentState()
    }

    fun submitMessage() {
        // The button stays off while the send runs; only the success handler turns it back on.
        currentState = currentState.copy(isSendButtonEnabled = false)
        publishCurrentState()
        sendChatMessage()
    }

    fun updateConversation(tripId: Int, parentMessageId: Int) {
        this.tripId = tripId
        this.parentMessageId = parentMessageId
        // A refresh skips the progress indicator, unlike the first load.
        fetchConversation(false)
    }

    private fun fetchConversation(showProgress: Boolean) =
            runSingle<ApiResponse<ConversationResponse?>>(
                    single = apiClient.getConversation(tripId, parentMessageId, appPreferences.getDriver()!!.driverId),
                    onSuccess = Consumer {
                        // Null data or a null message list becomes empty, and an empty history
                        // posts no event, so the view keeps what it last showed.
                        val history = it.data?.messages.orEmpty()

                        if (history.isNotEmpty()) {
                            // Falls back to an empty name if the stored driver is gone by the time
                            // the response arrives.
                            val driverName = appPreferences.getDriver()?.driverName ?: ""
                            postEvent(ChatEvent.RenderChatMessages(driverName, history))
                        }
                    },
                    onError = Consumer {
                        handleError(it)
                    },
                    showLoading = showProgress)

    /**
     * The typed text is read from the state at call time, after submitMessage has only changed the
     * button flag.
     */
    private fun sendChatMessage() = runSingle(
            apiClient.sendMessage(SendMessageRequestParams(
                    tripId,
                    currentState.typedMessage,
                    parentMessageId,
                    userSession.driverId)),
            Consumer {
                currentState = currentState.copy(
                        typedMessage = "",
                        isSendButtonEnabled = true)
                publishCurrentState()
                // The `!!` throws if the response has no data. Otherwise the returned id replaces
                // the current one, so a first message sent with parent 0 moves later fetches and
                // sends onto the server's thread id.
                setParentMessageId(it.data!!.parentMessageId)
                fetchConversation(false)
            },
            Consumer {
                handleError(it)
            })

    // Reloads the conversation on every tick of the timer
    private fun startPolling(interval: Long = 60) {
        // With the default of 60, the first reload comes 60 s after start and then every 60 s; the
        // subscription goes into disposables so it can be disposed with the rest.
        disposables.add(createTimer(interval, interval)
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        Consumer<Long> { fetchConversation(false) },
                        ErrorLogger()))
    }

    /**
     * Ticks are counted on the computation scheduler and then observed on UI in startPolling.
     */
    private fun createTimer(initialDelay: Long, delay: Long) =
            rxObservablesProvider.interval(
                    initialDelay = initialDelay,
                    period = delay,
                    unit = TimeUnit.SECONDS,
                    scheduler = schedulerProvider.computation())

    /**
     * Logs timer errors through Timber, so a failure is recorded instead of reaching RxJava's
     * missing-error-handler path.
     */
    private class ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) = Timber.e(t)
    }
}
