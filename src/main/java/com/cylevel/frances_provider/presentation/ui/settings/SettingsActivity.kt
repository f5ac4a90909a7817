/*
 * Screen that hosts the settings fragment inside the secure activity base; newIntent builds its
 * launch intent and createFragment returns a fresh SettingsFragment each time it is called.
 */
package com.cylevel.frances_provider.presentation.ui.settings

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class SettingsActivity : SecureActivity<Fragment>() {

    companion object {
        fun newIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }

    override fun createFragment(): Fragment = attachFragment()

    fun attachFragment(): SettingsFragment {
        return SettingsFragment.newInstance()
    }
}
