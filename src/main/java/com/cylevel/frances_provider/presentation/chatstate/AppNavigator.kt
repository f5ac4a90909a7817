/*
 * Turns NavigationEvent values into Android screen changes and external intents. navigate is the
 * single entry point: it switches on the event type and hands off to one private handler. Every
 * handler except dialPhoneNumber acts only when the given Context is an Activity and otherwise
 * does nothing. The home, login and biometric handlers clear the task first, and logout also wipes
 * session state from PreferenceStore. The map, dialer and signature handlers build intents or set
 * a result.
 */
package com.cylevel.frances_provider.presentation.chatstate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cylevel.frances_provider.activity.MapView
import com.cylevel.frances_provider.application.ProviderApplication
import com.cylevel.frances_provider.comman.MyService
import com.cylevel.frances_provider.comman.UiHelper
import com.cylevel.frances_provider.comman.isServiceRunning
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.ui.chat.ChatActivity
import com.cylevel.frances_provider.presentation.ui.home.HomeActivity
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.frances_provider.presentation.ui.login.biometric.BiometricAuthActivity
import com.cylevel.frances_provider.presentation.ui.messagehistory.MessageHistoryActivity
import com.cylevel.frances_provider.presentation.ui.ridedetails.RideDetailsActivity
import com.cylevel.frances_provider.presentation.ui.rideslist.RidesListActivity
import com.cylevel.frances_provider.presentation.ui.settings.SettingsActivity
import com.cylevel.frances_provider.presentation.ui.signature.SignatureActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleActivity
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleMode

/**
 * The preference store is used only by logout; no other handler reads or writes it.
 */
class AppNavigator(private val appPreferences: PreferenceStore) {

    /**
     * A new NavigationEvent subtype needs a branch here to have any effect. Event fields are
     * passed by name, so NavigateToChat's tripId and parentMessageID reach navigateToChat in the
     * handler's parameter order, not the event's.
     */
    fun navigate(context: Context, event: NavigationEvent) {
        when (event) {
            NavigationEvent.NavigateToHome -> navigateToHome(context)
            NavigationEvent.NavigateToMessageHistory -> navigateToMessageHistory(context)
            NavigationEvent.NavigateToSettings -> navigateToSettings(context)
            NavigationEvent.NavigateToLogin -> navigateToLogin(context)
            NavigationEvent.NavigateToBiometricAuth -> navigateToBiometricAuth(context)
            NavigationEvent.NavigateToRidesList -> navigateToRidesList(context)
            is NavigationEvent.NavigateToRideDetails -> navigateToRideDetails(context, event.rideId)
            NavigationEvent.Logout -> logout(context)
            NavigationEvent.NavigateBack -> closeScreen(context)
            is NavigationEvent.OpenDialer -> dialPhoneNumber(context, event.phoneNumber)
            is NavigationEvent.OpenGoogleMaps -> openGoogleMaps(context, event.lat, event.lng)
            is NavigationEvent.OpenGoogleMapsWithRoute -> openGoogleMapsWithRoute(context, event.origin, event.destination)
            is NavigationEvent.NavigateToChat -> navigateToChat(context, event.parentMessageID, event.tripId)
            is NavigationEvent.NavigateBackFromSignatureWithResult -> returnSignatureResult(context, event.signatureInBase64)
            is NavigationEvent.NavigateToSwitchVehicleScreen -> navigateToSwitchVehicle(context, event.mode)
        }
    }

    private fun navigateToBiometricAuth(context: Context) {
        if (context is Activity) {
            // finishAffinity clears the current task's activities, so Back cannot return to the
            // screens shown before the biometric prompt.
            context.finishAffinity()
            context.startActivity(BiometricAuthActivity.createIntent(context))
        }
    }

    private fun logout(context: Context) {
        if (context !is Activity) return
        // With no stored driver, logout does nothing: no state is cleared and no screen changes.
        if (appPreferences.getDriver() == null) return
        // The token and the VIN-validated flag are reset on every logout, so even a remembered
        // user keeps other stored data but not these two values.
        appPreferences.setAuthToken(null)
        appPreferences.setVinValidated(false)

        // Stored login data is kept only for users who chose to be remembered
        if (!appPreferences.isRemembered()) {
            appPreferences.clearAll()
            UiHelper.clearCache(context)
        }
        // A started service is not stopped by finishing activities, so MyService has to be stopped
        // explicitly here.
        if (context.isServiceRunning(MyService::class.java)) {
            context.stopService(Intent(context, MyService::class.java))
        }

        // Clearing the task before starting LoginActivity leaves login as the only screen, so Back
        // exits instead of returning to the signed-out session.
        context.finishAffinity()
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    private fun navigateToLogin(context: Context) {
        if (context is Activity) {
            context.finishAffinity()
            context.startActivity(LoginActivity.createIntent(context))
        }
    }

    private fun navigateToHome(context: Context) {
        if (context is Activity) {
            // Home replaces the whole task, so it becomes the root screen.
            context.finishAffinity()
            context.startActivity(HomeActivity.newIntent(context))
        }
    }

    private fun navigateToRidesList(context: Context) {
        if (context is Activity) {
            // Unlike home and login, this screen and the ones below are pushed on top of the
            // current activity, which stays on the back stack.
            context.startActivity(RidesListActivity.newIntent(context))
        }
    }

    private fun navigateToRideDetails(context: Context, rideId: Int) {
        if (context is Activity) {
            context.startActivity(RideDetailsActivity.createIntent(context, rideId))
        }
    }

    private fun navigateToMessageHistory(context: Context) {
        if (context is Activity) {
            context.startActivity(MessageHistoryActivity.createIntent(context))
        }
    }

    private fun navigateToSettings(context: Context) {
        if (context is Activity) {
            context.startActivity(SettingsActivity.newIntent(context))
        }
    }

    /**
     * Takes parentMessageId first but passes tripId first to ChatActivity.createIntent. Keep this
     * order if the parameters change.
     */
    private fun navigateToChat(context: Context, parentMessageId: Int, tripId: Int) {
        if (context is Activity) {
            context.startActivity(
                ChatActivity.createIntent(
                    context,
                    tripId,
                    parentMessageId
                )
            )
        }
    }

    private fun navigateToSwitchVehicle(context: Context, mode: SwitchVehicleMode) {
        if (context is Activity) {
            context.startActivity(
                SwitchVehicleActivity.createIntent(context, mode)
            )
        }
    }

    private fun closeScreen(context: Context) {
        if (context is Activity) {
            // Only the current activity is finished; screens below it stay.
            context.finish()
        }
    }

    private fun openGoogleMaps(context: Context, lat: String, lng: String) {
        if (context is Activity) {
            // The coordinates go into the query unencoded: lat "40.1" and lng "-3.2" give
            // q=40.1,-3.2. The URL is shown in the in-app MapView, not the Maps app.
            val ROUTE2 = "https://maps.google.com/maps/?q=$lat,$lng"
            val intent = Intent(context, MapView::class.java)
            // MapView receives the URL under this extra key; openGoogleMapsWithRoute uses the same
            // key for its fallback.
            intent.putExtra("EXTRA_SESSION_ID", ROUTE2)
            context.startActivity(intent)
        }

    }

    private fun openGoogleMapsWithRoute(context: Context, origin: String, destination: String){
        if (context is Activity) {
            // saddr and daddr are filled with origin and destination verbatim, so both must
            // already be in a form the URL accepts.
            val uri = "http://maps.google.com/maps?source=s_d&saddr=$origin&daddr=$destination"
            // When the Maps package is present, the URL is opened with ACTION_VIEW so the system
            // can hand it to that app; otherwise the in-app MapView loads it.
            val googleMapsInstalled = ProviderApplication.isPackageInstalled(
                context,
                "com.google.android.apps.maps"
            )
            val mapIntent = if (googleMapsInstalled) {
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(uri)
                }
            } else {
                Intent(context, MapView::class.java).apply {
                    putExtra("EXTRA_SESSION_ID", uri)
                }
            }
            context.startActivity(mapIntent)
        }
    }

    private fun returnSignatureResult(context: Context, signatureInBase64: String) {
        if (context is Activity) {
            // The result must be set before finish() for the calling activity to receive the
            // Base64 signature with RESULT_OK.
            context.setResult(Activity.RESULT_OK, SignatureActivity.createResultIntent(signatureInBase64))
            context.finish()
        }
    }

    private fun dialPhoneNumber(context: Context?, phoneNumber: String?) {
        // This is the only handler that accepts any Context and nullable inputs; a null context or
        // a null number opens nothing.
        if (context == null || phoneNumber == null) return

        // ACTION_DIAL opens the dialer with the number filled in, so "12345" becomes tel:12345.
        // The user still places the call.
        val dialIntent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse(String.format("tel:%s", phoneNumber))
        )
        context.startActivity(dialIntent)
    }
}
