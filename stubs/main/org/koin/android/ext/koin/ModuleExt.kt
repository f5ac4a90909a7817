// Stand-in for Koin 1.x (org.koin:koin-android), because Koin 1.x is not served: only the members
// the app calls, handing on to io.insert-koin:koin-core 2.1.6 (served) for the container.
package org.koin.android.ext.koin

import android.content.Context
import org.koin.core.scope.Scope

/**
 * The Context that startKoin bound, for use inside a definition.
 */
fun Scope.androidContext(): Context = get()
