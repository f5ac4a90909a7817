package com.cylevel.frances_provider.presentation.ui.chat

import com.cylevel.frances_provider.presentation.base.LoadingView

/**
 * Send starts disabled, as nothing has been typed yet.
 */
data class ChatViewState(
        val typedMessage: String = "",
        val isSendButtonEnabled: Boolean = false,
        override var isLoading: Boolean = false
) : LoadingView
