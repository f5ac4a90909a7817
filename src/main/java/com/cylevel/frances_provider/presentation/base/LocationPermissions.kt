/*
 * Gates location tracking on the fine-location permission. Tracking starts at once when access is
 * already granted; otherwise either a rationale dialog or the system request is shown, and a
 * granted result restarts tracking.
 */
package com.cylevel.frances_provider.presentation.base

import android.Manifest
import permissions.dispatcher.PermissionUtils

internal val REQUEST_CODE = 0
internal val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

fun <S : ViewState, E : ViewEvent> LocationAwareFragment<S, E>.startBackgroundLocationTrackingWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireContext(), *PERMISSIONS)) {
        startBackgroundLocationTracking()
    } else {
        // True after an earlier denial; the dialog's allow button calls proceed, which re-requests
        // with the same REQUEST_CODE.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
            showPermissionRationale(LocationPermissionCallback(this))
        } else {
            requestPermissions(PERMISSIONS, REQUEST_CODE)
        }
    }
}

fun <S : ViewState, E : ViewEvent> LocationAwareFragment<S, E>.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE && PermissionUtils.verifyPermissions(*grantResults)) {
        startBackgroundLocationTracking()
    }
}
