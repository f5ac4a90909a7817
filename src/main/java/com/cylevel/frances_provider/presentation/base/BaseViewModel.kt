package com.cylevel.frances_provider.presentation.base

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.cylevel.frances_provider.api.response.ApiResponse
import com.cylevel.frances_provider.comman.rx.applyCompletableSchedulers
import com.cylevel.frances_provider.comman.rx.applySchedulers
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.api.rest.ErrorParser
import com.cylevel.frances_provider.data.exceptions.HttpConnectionException
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.exceptions.NoInternetConnectionException
import com.cylevel.frances_provider.presentation.message.MessageType
import com.cylevel.frances_provider.presentation.message.UiMessage
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Base view model. Publishes the view state, one-off view events,
 * UI messages and navigation events.
 */
abstract class BaseViewModel<S : ViewState, E : ViewEvent>(
    protected val appPreferences: PreferenceStore,
    protected val schedulerProvider: SchedulerProvider,
    private val messageFactory: ExceptionMapper,
    private val connectivityChecker: LocationEnabledCheck? = null
) : ViewModel() {
    /**
     * Every subscription made by runSingle and runCompletable is added here, and onCleared
     * clears it.
     */
    val disposables = CompositeDisposable()
    val navigationEvents = EventLiveData<NavigationEvent>()

    // Reports when the state gets or loses active observers
    val viewStates = object : MutableLiveData<S>() {
        override fun onActive() {
            onStateActive()
        }

        override fun onInactive() {
            onStateInactive()
        }
    }
    val uiMessages = EventLiveData<UiMessage>()
    val viewEvents = EventLiveData<E>()

    /**
     * Subclasses return the same state instance each time for loading toggling to work. runSingle
     * and runCompletable mutate it and republish it.
     */
    abstract val currentState: S

    open fun onStateActive() {}

    open fun onStateInactive() {}

    protected fun publishCurrentState() {
        viewStates.value = currentState
    }

    protected fun postEvent(event: E) {
        viewEvents.value = event
    }

    protected fun postNavigation(event: NavigationEvent) {
        navigationEvents.value = event
    }

    private fun postUiMessage(message: UiMessage) {
        uiMessages.value = message
    }

    protected fun postMessage(s: String?, messageType: MessageType) { postUiMessage(UiMessage(s, messageType)) }

    protected fun postException(ex: Exception) {
        postUiMessage(messageFactory.mapError(ex))
    }

    /**
     * Runs [single] on the provider's schedulers, toggling the loading state if requested.
     * Posts a no-connection message instead when no connection is available.
     */
    protected fun <T> runSingle(
        single: Single<T>,
        onSuccess: Consumer<in T>,
        onError: Consumer<in Throwable>,
        showLoading: Boolean = true
    ) {
        // A null connectivityChecker counts as connected, so the work runs unless a checker exists
        // and reports unavailable.
        if (connectivityChecker?.isAvailable() != false) {
            disposables.add(
                single.applySchedulers(schedulerProvider)
                    .doOnSubscribe { _ ->
                        (currentState as? LoadingView)?.takeIf { showLoading }?.let {
                            // Loading is shown only when showLoading is set and currentState is a
                            // LoadingView. The state object is changed in place and then
                            // republished.
                            it.isLoading = true
                            publishCurrentState()
                        }
                    }
                    .doOnSuccess ({ t ->
                        when (t) {
                            is ApiResponse<*> -> {
                                // Only ApiResponse results post a success message. A null or blank
                                // text is dropped later by BaseFragment.showUiMessage.
                                postMessage(t.message?.text, MessageType.SUCCESS)

                            }
                            else -> {
                            }
                        }
                    })
                    .doFinally(Action {
                        // hide the loading state after a short delay
                        schedulerProvider.ui().scheduleDirect({
                            (currentState as? LoadingView)?.takeIf { showLoading }?.let {
                                // This is scheduled on the UI scheduler 200 ms later, so
                                // isLoading = false runs there, not on the thread that finished
                                // the work.
                                it.isLoading = false
                                publishCurrentState()
                            }
                        }, 200, TimeUnit.MILLISECONDS)
                    })
                    .subscribe(onSuccess, onError)
            )
        } else {
            // No subscription is made here and onError is never called. The only feedback is the
            // mapped no-connection message.
            postException(NoInternetConnectionException())
        }
    }

    protected fun runCompletable(
        completable: Completable,
        onComplete: Action,
        onError: Consumer<in Throwable>,
        showLoading: Boolean = true
    ) {
        // As in runSingle, only an explicit false from a present checker blocks the call. A null
        // checker always lets it run.
        if (connectivityChecker?.isAvailable() == false) {
            postException(NoInternetConnectionException())
            return
        }
        disposables.add(
            completable.applyCompletableSchedulers(schedulerProvider)
                .doOnSubscribe { _ ->
                    (currentState as? LoadingView)?.takeIf { showLoading }?.let {
                        it.isLoading = true
                        publishCurrentState()
                    }
                }
                .doFinally(Action {
                    // hide the loading state after a short delay
                    schedulerProvider.ui().scheduleDirect({
                        (currentState as? LoadingView)?.takeIf { showLoading }?.let {
                            // The delay here is 100 ms, not the 200 ms used in runSingle.
                            it.isLoading = false
                            publishCurrentState()
                        }
                    }, 100, TimeUnit.MILLISECONDS)
                })
                .subscribe(onComplete, onError)
        )
    }

    protected fun handleError(ex: Throwable) {
        if (ex is HttpException) {
            // A non-null message ends handling here. If it is blank, nothing at all is
            // posted, and ex.message() is not used as a fallback.
            ErrorParser().parse(ex.response()?.errorBody())?.message?.let {
                if (it.isNotBlank()) {
                    postUiMessage(UiMessage(it, MessageType.ERROR))
                }
                return
            }
            // This is reached only when the body parses to null or has no message.
            postUiMessage(UiMessage(ex.message(), MessageType.ERROR))
        } else {
            // Any throwable that is not an HttpException is wrapped in HttpConnectionException
            // before mapping.
            postUiMessage(messageFactory.mapError(HttpConnectionException(ex)))
        }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
