package com.cylevel.frances_provider.presentation.ui.messagehistory

import com.cylevel.frances_provider.presentation.base.LoadingView

/**
 * showMessagesList starts true, so the list shows until a load returns nothing.
 */
data class MessageHistoryViewState(

        val showMessagesList: Boolean = true,

        private var isLoading: Boolean = false) : LoadingView {

    /**
     * Changed in place; copy() carries the current value.
     */
    override fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun isLoading() = isLoading
}
