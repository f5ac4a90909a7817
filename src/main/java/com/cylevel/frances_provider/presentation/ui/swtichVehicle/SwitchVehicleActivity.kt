/*
 * Hosts the vehicle-switch screen, passing the chosen mode from createIntent to the fragment built
 * in attachFragment as an integer "mode" extra.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class SwitchVehicleActivity : SecureActivity<Fragment>() {

    companion object {
        fun createIntent(context: Context, mode: SwitchVehicleMode): Intent {
            return when (mode) {
                SwitchVehicleMode.INITIAL -> Intent(context, SwitchVehicleActivity::class.java)
                    .putExtra("mode", 0)

                SwitchVehicleMode.SETTINGS -> Intent(context, SwitchVehicleActivity::class.java)
                    .putExtra("mode", 1)
            }
        }
    }

    override fun createFragment(): Fragment = attachFragment()

    fun attachFragment(): SwitchVehicleFragment {
        // With no extras at all this gives 0, but extras without the "mode" key give 1;
        // createIntent always sets the key, 0 for INITIAL and 1 for SETTINGS.
        val ordinal = intent.extras?.getInt("mode", 1) ?: 0
        return SwitchVehicleFragment.newInstance(ordinal)
    }
}
