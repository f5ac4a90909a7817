/*
 * Marker interface that bounds the state type parameter S; LoadingView extends it.
 */
package com.cylevel.frances_provider.presentation.base

interface ViewState
