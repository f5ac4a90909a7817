/*
 * Hosts the login screen, giving SecureActivity one LoginFragment through createFragment. Pressing
 * back leaves the app's task instead of returning to an earlier screen.
 */
package com.cylevel.frances_provider.presentation.ui.login

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class LoginActivity : SecureActivity<Fragment>() {
    override fun createFragment(): Fragment {
        return attachFragment()
    }

    /**
     * Built when the activity object is constructed, so every createFragment call returns this
     * same instance.
     */
    private val fragment = LoginFragment.newInstance()
    fun attachFragment(): LoginFragment {
        return fragment
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, LoginActivity::class.java)
    }

    /**
     * finishAffinity closes this activity and those below it in the task.
     */
    override fun onBackPressed() {
        finishAffinity()
    }
}
