// Stand-in for Koin 1.x (org.koin:koin-core), because Koin 1.x is not served: only the members
// the app calls, handing on to io.insert-koin:koin-core 2.1.6 (served) for the container.
package org.koin.dsl.module

import org.koin.core.module.Module
import org.koin.dsl.module as koinModule

/**
 * Declares a module; inside it, single {} and factory {} declare definitions and get() resolves
 * their dependencies when they are created.
 */
fun module(definition: Module.() -> Unit): Module = koinModule(false, false, definition)
