/*
 * Render state for the history screen: list versus empty text, and loading progress.
 */
package com.cylevel.frances_provider.presentation.ui.messagehistory

import com.cylevel.frances_provider.presentation.base.LoadingView

data class MessageHistoryViewState(

        val showMessagesList: Boolean = true,

        override var isLoading: Boolean = false) : LoadingView
