package com.cylevel.frances_provider.presentation.base

import android.Manifest

/**
 * The direct request and the rationale callback share this code, so both land on the same result
 * path.
 */
internal val REQUEST_CODE = 0
internal val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * If the permission is held, tracking starts; otherwise either the rationale dialog is shown or
 * the permission is requested.
 */
fun <S : ViewState, E : ViewEvent, VM : LocationAwareViewModel<S, E>> LocationAwareFragment<S, E, VM>.startBackgroundLocationTrackingWithPermissionCheck() {
    if (b.a.b_2.a(context, *PERMISSIONS)) {
        startBackgroundLocationTracking()
    } else {
        if (b.a.b_2.a(this, *PERMISSIONS)) {
            enableNavigationBack(LocationPermissionCallback(this))
        } else {
            requestPermissions(PERMISSIONS, REQUEST_CODE)
        }
    }
}

fun <S : ViewState, E : ViewEvent, VM : LocationAwareViewModel<S, E>> LocationAwareFragment<S, E, VM>.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE && b.a.b_2.a(*grantResults)) {
        startBackgroundLocationTracking()
    }
}
