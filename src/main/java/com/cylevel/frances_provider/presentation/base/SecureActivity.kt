/*
 * Adds an injected SecureActivityBehaviour to every single-fragment activity that extends this
 * class. Koin resolves the behaviour lazily on first access, which happens in onCreate after
 * super.onCreate, where it is registered through addActivityBehaviour.
 */
package com.cylevel.frances_provider.presentation.base

import android.os.Bundle
import android.support.v4.app.Fragment
import com.cylevel.security.biometric.helper.BiometricHelper
import com.cylevel.frances_provider.presentation.base.behaviors.SecureActivityBehaviour
import org.koin.android.ext.android.inject

abstract class SecureActivity<F : Fragment> : SingleFragmentActivity<F>() {
    private val secureActivityBehaviourLazy: Lazy<SecureActivityBehaviour> = inject()

    private val secureActivityBehaviour: SecureActivityBehaviour
        get() = secureActivityBehaviourLazy.value

    private val systemServicesLazy: Lazy<BiometricHelper> = inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addActivityBehaviour(secureActivityBehaviour)

    }
}
