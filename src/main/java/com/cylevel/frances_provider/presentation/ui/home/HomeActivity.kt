/*
 * Hosts the home screen. newIntent builds an explicit intent for it, and SecureActivity gets its
 * content from createFragment, which makes a new HomeFragment.
 */
package com.cylevel.frances_provider.presentation.ui.home

import android.content.Context
import android.content.Intent
import com.cylevel.frances_provider.presentation.base.SecureActivity

class HomeActivity : SecureActivity<HomeFragment>() {

    companion object {
        fun newIntent(context: Context) = Intent(context, HomeActivity::class.java)
    }

    override fun createFragment() = HomeFragment.newInstance()
}
