/*
 * Hosts the biometric login screen as a SecureActivity. createIntent builds the explicit Intent
 * that starts it.
 */
package com.cylevel.frances_provider.presentation.ui.login.biometric

import android.content.Context
import android.content.Intent
import com.cylevel.frances_provider.presentation.base.SecureActivity

class BiometricAuthActivity : SecureActivity<BiometricAuthFragment>() {

    companion object {

        fun createIntent(
            context: Context
        ): Intent {
            return Intent(context, BiometricAuthActivity::class.java)
        }

    }

    /**
     * The fragment is created once for each activity instance, so createFragment returns the same
     * fragment every time it is called.
     */
    private val fragment = BiometricAuthFragment.newInstance()

    override fun createFragment() = fragment
}
