// Stand-in for Koin 1.x (org.koin:koin-android), because Koin 1.x is not served: only the members
// the app calls, handing on to io.insert-koin:koin-core 2.1.6 (served) for the container.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module as koinModule

/**
 * Starts the global container with the given modules, the application bound as its Context and
 * Application. A container started earlier (by an earlier Application, as in each Robolectric
 * test) is stopped first, so the new one replaces it.
 */
fun Application.startKoin(application: Application, modules: List<Module>) {
    stopKoin()
    val androidModule = koinModule {
        single<Context> { application }
        single { application }
    }
    org.koin.core.context.startKoin {
        this.modules(listOf(androidModule) + modules)
    }
}

/**
 * Resolves the instance on first use of the returned Lazy.
 */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy { get<T>() }

inline fun <reified T : Any> ComponentCallbacks.get(): T = KoinContextHandler.get().get()
