/*
 * Hosts the rides list screen: SecureActivity asks createFragment for its content, and here that
 * is a RidesListFragment. newIntent builds the Intent that launches this activity.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class RidesListActivity: SecureActivity<Fragment>() {
    /**
     * Created once with the activity instance, so every call to createFragment or attachFragment
     * returns this same fragment.
     */
    private val fragment = RidesListFragment.newInstance()

    fun attachFragment(): RidesListFragment {
        return fragment
    }

    override fun createFragment(): Fragment {
        return attachFragment()
    }

    companion object {
        fun newIntent(context: Context) = Intent(context,RidesListActivity::class.java)
    }
}
