/*
 * Marker interface that bounds the event type parameter E of fragments.
 */
package com.cylevel.frances_provider.presentation.base

interface ViewEvent
