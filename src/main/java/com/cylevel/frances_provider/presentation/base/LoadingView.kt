package com.cylevel.frances_provider.presentation.base

/**
 * Interface to display some loading state.
 */
interface LoadingView : ViewState {

    /**
     * A single flag, so overlapping loads share one on/off state.
     */
    var isLoading: Boolean
}
