/*
 * Shows a splash layout and runs a preference migration once in onCreate. Each onResume schedules
 * a navigation 1500 ms later: to biometric authentication if a driver is stored, otherwise to
 * login. onPause clears the disposables and removes the pending callback, so a paused splash never
 * navigates, and the next resume schedules the navigation again.
 */
package com.cylevel.frances_provider.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.chatstate.AppNavigator
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject

class SplashScreen : AppCompatActivity() {


    private val appNavigator by inject<AppNavigator>()
    private val schedulerProvider by inject<SchedulerProvider>()
    private val appPreferences by inject<PreferenceStore>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Handler() binds to the looper of the thread that creates the activity, which is the main
     * thread.
     */
    private val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        initialize()
    }

    override fun onResume() {
        super.onResume()

        scheduleNavigation()
    }

    override fun onPause() {
        super.onPause()
        compositeDisposable.clear()
        // A null token removes every pending callback and message, including the delayed
        // navigation.
        handler.removeCallbacksAndMessages(null)
    }

    private fun initialize() {

        // The migration runs before any delayed callback reads the driver.
        appPreferences.migrate()

    }

    private fun navigateAfterDelay() {
        // A stored driver goes to biometric authentication, otherwise to login
        handler.postDelayed({
            // The driver is checked when the delay fires, not when the callback is scheduled.
            if(appPreferences.getDriver() != null) {
                appNavigator.navigate(this@SplashScreen, NavigationEvent.NavigateToBiometricAuth)
            } else {
                appNavigator.navigate(this@SplashScreen, NavigationEvent.NavigateToLogin)
            }
        }, 1500)
    }


    private fun scheduleNavigation() {
        navigateAfterDelay()
    }


}
