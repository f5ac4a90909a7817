package com.cylevel.frances_provider.presentation.base

import java.lang.ref.WeakReference

internal class LocationPermissionCallback<S : ViewState, E : ViewEvent, VM : LocationAwareViewModel<S, E>> (fragment: LocationAwareFragment<S, E, VM>) : b.a.a_2 {

    /**
     * Weak, so a late dialog click does not keep the fragment alive; once it is cleared, a() does
     * nothing.
     */
    private val target: WeakReference<LocationAwareFragment<S, E, VM>> = WeakReference(fragment)

    override fun a() {
        val fragment = target.get() ?: return
        fragment.requestPermissions(PERMISSIONS, REQUEST_CODE)
    }

    override fun b() {
    }

}
