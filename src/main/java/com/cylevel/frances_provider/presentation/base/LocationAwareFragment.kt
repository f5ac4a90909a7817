/*
 * Checks whether the device's location settings satisfy the injected LocationRequest and reports
 * the outcome to the fragment's LocationAwareViewModel through onLocationActive or
 * onLocationInactive. startBackgroundLocationTracking starts MyService and then runs the settings
 * check. When the settings can be resolved, a system dialog is launched, and its answer comes back
 * in onActivityResult under REQUEST_CHECK_SETTINGS. Permission results are forwarded to the
 * extension in LocationPermissions, which restarts tracking once access is granted.
 */
package com.cylevel.frances_provider.presentation.base

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.support.v7.app.AlertDialog
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.MyService
import org.koin.android.ext.android.get
import permissions.dispatcher.PermissionRequest

/**
 * Base screen for all fragments dealing with [android.location.Location] resolution.
 *
 *
 * One Fragment has only one [LocationAwareViewModel].
 */
abstract class LocationAwareFragment<S : ViewState, E : ViewEvent> : BaseFragment<S, E>() {

    abstract override val viewModel: LocationAwareViewModel<S, E>

    companion object {

        // Ties the settings-resolution result in onActivityResult back to checkLocationSettings;
        // it differs from the permission REQUEST_CODE of 0.
        private const val REQUEST_CHECK_SETTINGS = 99
    }

    protected fun checkLocationSettings() {
        val locationRequest = get<LocationRequest>()
        val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(mNavigationContext)
        val task = client.checkLocationSettings(settingsBuilder.build())
        // The settings already satisfy the request, so the view model is told location is active
        // without showing any dialog.
        task.addOnSuccessListener { locationSettingsResponse -> viewModel.onLocationActive() }
        task.addOnFailureListener { e ->
            if (e is ResolvableApiException) {

                try {
                    // The resolution dialog reports back through onActivityResult with
                    // REQUEST_CHECK_SETTINGS; if the intent cannot be sent, location is treated as
                    // inactive.
                    this@LocationAwareFragment.startIntentSenderForResult(
                            e.resolution.intentSender,
                            REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null)
                } catch (ex: IntentSender.SendIntentException) {
                    viewModel.onLocationInactive()
                }

            }
        }
    }

    fun startBackgroundLocationTracking() {
        val context = mNavigationContext
        context.startService(Intent(context, MyService::class.java))
        // The service is started before the settings check, so it is launched whatever the check
        // later reports.
        checkLocationSettings()
    }

    fun showPermissionRationale(callback: PermissionRequest) {
        AlertDialog.Builder(mNavigationContext).setMessage(R.string.permission_access_fine_rationale).setPositiveButton(R.string.button_allow, RationaleAcceptListener(callback)).setNegativeButton(R.string.button_deny, RationaleDenyListener(callback)).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> viewModel.onLocationActive()
                // Any other result code is ignored, and the view model is not notified.
                Activity.RESULT_CANCELED -> viewModel.onLocationInactive()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resolves to the two-argument extension in LocationPermissions, not to this override, and
        // that extension restarts tracking when the grant succeeded.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
