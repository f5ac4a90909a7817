/*
 * View-model base that passes its four arguments unchanged to BaseViewModel and adds two empty
 * hooks, onLocationActive and onLocationInactive, for subclasses to override.
 */
package com.cylevel.frances_provider.presentation.base

import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.preferences.PreferenceStore

abstract class LocationAwareViewModel<S : ViewState, E : ViewEvent>(
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivityChecker: LocationEnabledCheck?
) : BaseViewModel<S, E>(appPreferences, schedulerProvider, messageFactory, connectivityChecker) {
    open fun onLocationActive() {
    }

    open fun onLocationInactive() {
    }
}
