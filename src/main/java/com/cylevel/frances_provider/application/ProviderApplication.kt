/*
 * Process-wide application object that sets up logging, Koin dependency injection and the ThreeTen
 * time library at startup. It starts MyService a second after the app comes to the foreground, but
 * only when a driver is stored, and stops it when the app goes to the background. While the app is
 * in the foreground, in-process broadcasts that carry a message open NotificationDialogActivity.
 * The companion holds the shared instance, a single progress dialog shared by all callers, and
 * network and package checks.
 */
package com.cylevel.frances_provider.application

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager

import com.jakewharton.threetenabp.AndroidThreeTen

import timber.log.Timber

import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.activity.NotificationDialogActivity
import com.cylevel.frances_provider.comman.MyService
import com.cylevel.frances_provider.comman.isServiceRunning
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.di.modules
import com.cylevel.frances_provider.di.networkModule
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin

import java.lang.ref.WeakReference

class ProviderApplication : Application(), LifecycleObserver {

    /**
     * Resolved lazily through Koin, so it is only read after startKoin in onCreate has run.
     */
    val appPreferences: PreferenceStore by inject()
    /**
     * Set when an activity is created or resumed; reading it before any activity has been created
     * throws. It is held weakly so the activity itself is not kept alive.
     */
    lateinit var currentActivity: WeakReference<Activity>

    companion object : LocationEnabledCheck {
        // Assigned in onCreate; stays null until then.
        private var instance: ProviderApplication? = null
        // One dialog for the whole process, bound to the context it was created with until
        // dismissProgress clears it.
        private var progressDialog: ProgressDialog? = null

        fun getInstance(): ProviderApplication? {
            return instance
        }

        fun getProgressDialog(): ProgressDialog? {
            return progressDialog
        }

        fun setProgressDialog(dialog: ProgressDialog?) {
            progressDialog = dialog
        }

        // The action and the "messageExtraKey" extra match what messageReceiver listens for and
        // reads; the receiver here does not read the data extra.
        fun createBroadcastIntent(message: String?, data: Parcelable?): Intent {
            return Intent("custom-event-name").putExtra("messageExtraKey", message).putExtra(
                        "dataExtraKey",
                        data
                    )
        }

        // Throws instead of returning null when onCreate has not run yet.
        fun getSharedInstance(): ProviderApplication {
            return getInstance()
                    ?: throw UninitializedPropertyAccessException("lateinit property sharedInstance has not been initialized")
        }

        override fun isAvailable(): Boolean {
            return isNetworkAvailable(getSharedInstance())
        }

        // activeNetworkInfo is null when there is no default network, which yields false.
        fun isNetworkAvailable(context: Context ): Boolean {
            val conMgr =
                    ( context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            return conMgr != null && conMgr.isConnected
        }

        fun showLoading(ctx: Context) {
            showProgress(ctx, ctx.getString(R.string.loading))
        }

        // The message is used only when a new dialog is built. For example, showLoading followed
        // by showProgress(ctx, "Saving") still shows the loading text until dismissProgress is
        // called.
        fun showProgress(ctx: Context, message: String) {
            if (getProgressDialog() == null) {
                ProgressDialog(ctx).let {
                    it.setMessage(message)
                    it.setCancelable(false)
                    setProgressDialog(it)
                }
            }
            // Shows the dialog only if it is not already showing, so repeated calls do not show it
            // again.
            if (getProgressDialog() != null && !getProgressDialog()?.isShowing!!) {
                getProgressDialog()?.show()
            }
        }

        fun dismissProgress() {
            if (getProgressDialog() != null && getProgressDialog()?.isShowing!!) {
                getProgressDialog()?.dismiss()
            }
            // Cleared even when the dialog was not showing, so the next showProgress builds a
            // fresh dialog with the new context and message.
            setProgressDialog(null)
        }

        fun isPackageInstalled(context: Context, uri: String): Boolean {
            return try {
                // Throws NameNotFoundException when no package has this name, which maps to false.
                context.packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.plant(Timber.DebugTree())
        startKoin(this, modules + networkModule)
        AndroidThreeTen.init(this)

        // Registering here makes the ON_START and ON_STOP handlers below receive process-wide
        // foreground and background events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Listens only for in-process broadcasts with the action that createBroadcastIntent uses.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(messageReceiver, IntentFilter("custom-event-name"))

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}
            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }
        })
    }

    private fun createServiceIntent() = Intent(this, MyService::class.java)

    /**
     * Without a stored driver nothing starts. The start is delayed by 1000 ms and isBackgrounded
     * is checked again, so a quick background event in that window prevents starting the service
     * after onAppBackgrounded has already stopped it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        isBackgrounded = false
        if (!appPreferences.hasDriver()) {
            return
        }
        if (!isServiceRunning(MyService::class.java)) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isBackgrounded) {
                    startService(createServiceIntent())
                }
            }, 1000)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        isBackgrounded = true
        // Stops the service every time the app goes to the background, whether or not it was
        // started.
        stopService(createServiceIntent())
    }

    /**
     * Starts as true, so broadcasts are ignored until the first ON_START.
     */
    private var isBackgrounded = true


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Check the state of the app when broadcast received.
            if (isBackgrounded) return
            // Any failure while launching the dialog activity is logged and swallowed instead of
            // propagating out of onReceive.
            try {
                // Extract data included in the Intent
                val message = intent.getStringExtra("messageExtraKey")
                // A broadcast without a string message opens nothing.
                if (message != null) {

                    context.startActivity(
                        NotificationDialogActivity.createIntent(
                            applicationContext, message
                        )
                    )
                }
            } catch (e: Exception) {
                Timber.d("Exp: $e")
                e.printStackTrace()
            }
        }
    }

}
