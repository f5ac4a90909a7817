/*
 * Registers the app's object graph with Koin. Shared services such as preferences, Gson,
 * scheduling and security are singletons, while screen view models, biometric prompts and helpers
 * are factories. Koin looks each dependency up by type when an object is requested, so the order
 * of modules in the exported list does not set creation order. Each view model gets a fresh
 * instance per request, yet all of them receive the same PreferenceStore, SchedulerProvider and
 * ExceptionMapper. Definitions that need an activity read the application's current activity at
 * the moment they are resolved, not when the modules load.
 */
package com.cylevel.frances_provider.di

import android.content.Context
import com.an.biometric.BiometricManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.application.ProviderApplication
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.comman.rx.SchedulerProviderImpl
import com.cylevel.frances_provider.comman.rx.TickProvider
import com.cylevel.frances_provider.comman.rx.TickProviderImpl
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.data.resources.ResourceReaderImpl
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStorage
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.CoordinateFormatter
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.GeocoderAddressResolver
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.base.behaviors.SecureActivityBehaviour
import com.cylevel.frances_provider.presentation.chatstate.AppNavigator
import com.cylevel.frances_provider.presentation.message.ExceptionMessageMapper
import com.cylevel.frances_provider.presentation.ui.chat.ChatViewModel
import com.cylevel.frances_provider.presentation.ui.home.HomeViewModel
import com.cylevel.frances_provider.presentation.ui.login.LoginViewModel
import com.cylevel.frances_provider.presentation.ui.login.biometric.BiometricAuthViewModel
import com.cylevel.frances_provider.presentation.ui.messagehistory.MessageHistoryViewModel
import com.cylevel.frances_provider.presentation.ui.ridedetails.RideDetailsViewModel
import com.cylevel.frances_provider.presentation.ui.rideslist.RidesListViewModel
import com.cylevel.frances_provider.presentation.ui.settings.SettingsViewModel
import com.cylevel.frances_provider.presentation.ui.signature.SignatureViewModel
import com.cylevel.frances_provider.presentation.ui.swtichVehicle.SwitchVehicleViewModel
import com.cylevel.frances_provider.presentation.util.Base64Utils
import com.cylevel.frances_provider.remotenotification.NotificationPayloadParser
import com.cylevel.security.biometric.helper.BiometricHelper
import com.cylevel.security.biometric.helper.SecureStorage
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module

/**
 * Each single here is created on first request and then reused for the container's lifetime. The
 * interface-typed ones are looked up by that interface, as the view models below do with
 * get<ExceptionMapper>().
 */
private val singlesModule = module {
    single<ExceptionMapper> {
        ExceptionMessageMapper(get<Context>())
    }

    single<LocationEnabledCheck> {
        // The application's companion is the check, so every consumer shares this one instance.
        ProviderApplication
    }

    single<ResourceReader> {
        ResourceReaderImpl(get<Context>())
    }

    // Needs Gson from this module and SecureStorage from the security module. Being a single, the
    // same store backs AppNavigator, SecureActivityBehaviour and every view model below that takes
    // a PreferenceStore.
    single<PreferenceStore> {
        PreferenceStorage(
                get<Context>(),
                get<Gson>(),
                get<SecureStorage>()
        )
    }

    single {
        AppNavigator(get<PreferenceStore>())
    }

    single {
        Base64Utils()
    }

    // One shared Gson instance serves both PreferenceStorage and NotificationPayloadParser.
    single {
        Gson()
    }

    single {
        NotificationPayloadParser(get<Gson>())
    }
}

private val biometricPromptModule = module {
    factory<BiometricManager> {
        // The registered Context must be the ProviderApplication, or this cast throws
        // ClassCastException. Because this is a factory, every request reads the current activity
        // afresh. It must be resolved while an activity is held, since the !! throws a
        // NullPointerException on null.
        val application = get<Context>() as ProviderApplication
        val currentActivity = application.currentActivity.get()
        BiometricManager.BiometricBuilder(currentActivity!!)
                .setTitle(application.getString(R.string.biometric_title))
                .setSubtitle(application.getString(R.string.biometric_subtitle))
                .setDescription("")
                .setNegativeButtonText(application.getString(R.string.biometric_negative_button_text))
                .build()
    }
}

private val locationModule = module {
    single<LocationRequest> {
        val locationRequest = LocationRequest.create()
        // Asks for updates about every 10 s (10000 ms) but accepts them as often as every 5 s
        // (5000 ms), at high accuracy. The request is a single, so every consumer shares these
        // settings.
        locationRequest.setInterval(10000L)
        locationRequest.setFastestInterval(5000L)
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest
    }

    single<FusedLocationProviderClient> {
        // androidContext() is the Context handed to Koin at startup. One client is then shared by
        // every consumer.
        LocationServices.getFusedLocationProviderClient(androidContext())
    }

    single<CoordinateFormatter> {
        // The CoordinateFormatter interface is served by the geocoder-backed resolver.
        // RidesListViewModel is its only consumer in these modules.
        GeocoderAddressResolver(get<Context>())
    }
}

/**
 * Each injection builds a new view model, while its dependencies resolve to the shared singles.
 * Separate view models therefore see the same preference store, scheduler provider and exception
 * mapper.
 */
private val viewModelModule = module {
    factory {
        LoginViewModel(
                get<IRestApiClient>(),
                get<SecureStorage>(),
                get<BiometricHelper>(),
                get<PreferenceStore>(),
                get<ResourceReader>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        // HomeViewModel and ChatViewModel are the only view models given the TickProvider.
        HomeViewModel(
                get<IRestApiClient>(),
                get<TickProvider>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        RidesListViewModel(
                get<IRestApiClient>(),
                get<ResourceReader>(),
                get<CoordinateFormatter>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        RideDetailsViewModel(
                get<IRestApiClient>(),
                get<ResourceReader>(),
                get<Base64Utils>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        MessageHistoryViewModel(
                get<IRestApiClient>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        ChatViewModel(
                get<IRestApiClient>(),
                get<TickProvider>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        SettingsViewModel(
                get<IRestApiClient>(),
                get<ResourceReader>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }

    factory {
        // SignatureViewModel and BiometricAuthViewModel are the only view models built without the
        // REST client and the LocationEnabledCheck.
        SignatureViewModel(
                get<ResourceReader>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>())
    }

    // The BiometricManager argument is resolved from the factory above, so the prompt text and
    // activity are fixed when this view model is created.
    factory {
        BiometricAuthViewModel(
                get<BiometricManager>(),
                get<ResourceReader>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>())
    }

    factory {
        SwitchVehicleViewModel(
                get<IRestApiClient>(),
                get<ResourceReader>(),
                get<PreferenceStore>(),
                get<SchedulerProvider>(),
                get<ExceptionMapper>(),
                get<LocationEnabledCheck>())
    }
}

private val commonModule = module {
    // One scheduler provider and one tick provider serve every view model that asks for them.
    // Swapping either binding changes what all of those view models receive at once.
    single<SchedulerProvider> {
        SchedulerProviderImpl()
    }

    single<TickProvider> {
        TickProviderImpl()
    }
}

private val securityModule = module {
    factory {
        // The same ClassCastException precondition as the prompt factory applies. As a factory,
        // the context is chosen anew on every request.
        val application = get<Context>() as ProviderApplication
        // Uses the current activity as context while it is still held, else the application
        BiometricHelper(if (!application.currentActivity.isEnqueued()) application.currentActivity.get() ?: application else application)
    }

    single {
        // A single, so PreferenceStorage, LoginViewModel and SecureActivityBehaviour all receive
        // one SecureStorage instance.
        SecureStorage(get<Context>())
    }

    factory {
        // Each request also builds a new BiometricHelper from the factory above. That helper
        // therefore picks whatever activity is current when this behaviour is created.
        SecureActivityBehaviour(
                get<Context>(),
                get<BiometricHelper>(),
                get<PreferenceStore>(),
                get<SecureStorage>()
        )
    }
}

// All dependency modules of the app
val modules = listOf(viewModelModule, commonModule, locationModule,
        singlesModule, biometricPromptModule, securityModule)
