// Stand-in for Koin 1.x (org.koin:koin-core), because Koin 1.x is not served: only the members
// the app calls, handing on to io.insert-koin:koin-core 2.1.6 (served) for the container.
package org.koin.standalone

import org.koin.core.Koin
import org.koin.core.context.KoinContextHandler

/**
 * A class outside Android's components that resolves definitions from the global container.
 */
interface KoinComponent {
    fun getKoin(): Koin = KoinContextHandler.get()
}
