package com.cylevel.frances_provider.presentation.base

import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class LocationPermissionCallback<S : ViewState, E : ViewEvent> (fragment: LocationAwareFragment<S, E>) : PermissionRequest {

    /**
     * Weak, so a late dialog click does not keep the fragment alive; once it is cleared, proceed()
     * does nothing.
     */
    private val target: WeakReference<LocationAwareFragment<S, E>> = WeakReference(fragment)

    override fun proceed() {
        val fragment = target.get() ?: return
        fragment.requestPermissions(PERMISSIONS, REQUEST_CODE)
    }

    override fun cancel() {
    }

}
