/*
 * Base for Robolectric tests that drive the app through its screens. In startHost each test gets a
 * fresh local API server, a reset process lifecycle and a secure keyguard. Tests launch activities
 * through launch, follow and logIn and end with every launched activity torn down and the server
 * stopped. launch records each controller so that stopHost and background can stop them newest
 * first. waitUntil combines the real threads that run network calls with Robolectric's main
 * looper, which idle advances.
 */
package com.cylevel.frances_provider

import android.app.Activity
import android.app.KeyguardManager
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer
import android.content.Intent
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.EditText
import com.cylevel.frances_provider.application.ProviderApplication
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.ui.login.LoginActivity
import com.cylevel.providerapi.ProviderApiServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import okhttp3.OkHttpClient
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Plays the host's part for the job tests: the replacement ProviderAPI server on 127.0.0.1, the
 * process lifecycle provider that Robolectric does not install, and the activities the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ProviderApiServer
    /**
     * Every controller that launch created, in launch order.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    val app: ProviderApplication get() = RuntimeEnvironment.getApplication() as ProviderApplication
    val preferences: PreferenceStore get() = app.get()

    @Before
    fun startHost() {
        server = ProviderApiServer()
        // The server's start result becomes the provider.api.url system property, for code that
        // reads that property.
        System.setProperty("provider.api.url", server.start())
        // The lifecycle's dispatcher registers once per process: each test's new Application needs it again.
        (Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized")
            .apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        // Runs after the flag above is cleared, so the initializer registers again for this test's
        // Application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.cylevel.frances_provider.lifecycle-process")
        // Lets keyguard checks such as BiometricHelper.isDeviceSecure on Android 6.0 and later
        // report a screen lock.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
    }

    @After
    fun stopHost() {
        // Newest first, skipping activities the test already finished; idle(1000) then runs work
        // they posted up to one second ahead, before the server goes away.
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        idle(1000)
        server.shutdown()
    }

    /** Starts an activity as Android would, runs its posted work, and keeps it for the end of the test. */
    fun <A : Activity> launch(intent: Intent): A {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        // setup() takes the activity through create, start and resume and makes it visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        // Runs what the new activity posted to the main looper before the test sees it.
        idle()
        return controller.get()
    }

    /** Starts the activity that the app asked for last. */
    fun <A : Activity> follow(): A = launch(checkNotNull(shadowOf(app).nextStartedActivity) { "no activity started" })

    /**
     * Advances the main looper's clock by millis and runs the tasks due by then; with 0 it runs
     * only those already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs the main looper until [condition] holds and the app's network calls have finished on
     * their threads, then lets their answers reach the screen.
     */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up with IllegalStateException after 10 seconds of real time.
        val end = System.currentTimeMillis() + 10_000
        val calls = app.get<OkHttpClient>().dispatcher()
        // Both must hold, the condition and no running OkHttp call, so an answer still on its way
        // is not missed.
        while (!condition() || calls.runningCallsCount() > 0) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // Each round sleeps 10 ms of real time for the network threads and advances the looper
            // 10 ms for the callbacks they posted.
            idle(10)
        }
        // Runs even when the first check passes: a 20 ms sleep and a 300 ms advance let delayed UI
        // posts from the last answer run.
        Thread.sleep(20)
        idle(300)
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * performClick returns false when the view has no click listener, and check turns that into a
     * failure.
     */
    fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

    /**
     * After the teardown (rules run outside @After), forgets LocalBroadcastManager's process-wide instance,
     * which keeps the first Application it saw: the next test's app then gets its own, so broadcasts reach
     * receivers with that app as their context.
     */
    @get:Rule
    val freshBroadcasts = object : ExternalResource() {
        override fun after() = LocalBroadcastManager::class.java.getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Sends the app to the background, as when its last screen goes: every launched screen stops and is destroyed. */
    fun background() {
        // Same teardown as stopHost, but the server keeps running so the test can launch again.
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        idle(1000)
    }

    /** Logs in through the login screen, as a driver does, and returns the screen it opens. */
    fun <A : Activity> logIn(code: String = "D1001", password: String = "secret1"): A {
        val login = launch<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.type(R.id.driverCodeEditText, code)
        login.type(R.id.passwordEditText, password)
        login.click(R.id.loginTextView)
        // Waits until the login request has finished and a next screen was requested; follow then
        // takes it from the started-activity queue and launches it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return follow()
    }
}

/** The text of the app's latest custom toast (UiHelper.showCustomToast). */
fun lastToast(): String = org.robolectric.shadows.ShadowToast.getLatestToast().view!!
    .findViewById<android.widget.TextView>(R.id.messageTextView).text.toString()

/** Draws one stroke across the view [id] with the finger (down, moves, up). */
fun Activity.drawOn(id: Int) = findViewById<View>(id).let { v ->
    (0..4).forEach { i ->
        val action = when (i) { 0 -> android.view.MotionEvent.ACTION_DOWN; 4 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
        // Five events 20 ms apart in the view's coordinates: down at (20, 30), moves through (60,
        // 55), (100, 80) and (140, 105), up at (180, 130).
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 20L, action, 20f + i * 40, 30f + i * 25, 0))
    }
}
