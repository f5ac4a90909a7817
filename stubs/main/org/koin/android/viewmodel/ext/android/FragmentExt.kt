// Stand-in for Koin 1.x (org.koin:koin-android-viewmodel), because Koin 1.x is not served: only
// the members the app calls, handing on to io.insert-koin:koin-core 2.1.6 (served) for the
// container and to android.arch.lifecycle's ViewModelProviders for the view model's store.
package org.koin.android.viewmodel.ext.android

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import org.koin.core.context.KoinContextHandler

/**
 * The fragment's view model of type T, kept in the fragment's ViewModelStore; when the store
 * has none yet, the container creates it from its definition.
 */
inline fun <reified T : ViewModel> Fragment.viewModel(): Lazy<T> = lazy {
    // Unlike Koin 1.x, viewModel() here takes no key, name or parameters.
    ViewModelProviders.of(this, KoinViewModelFactory).get(T::class.java)
}

object KoinViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        KoinContextHandler.get().get(modelClass.kotlin, null, null)
}
