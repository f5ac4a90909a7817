/*
 * Hosts the ride details screen: createIntent stores a trip id as an intent extra, and the
 * activity reads it back to build the RideDetailsFragment it shows.
 */
package com.cylevel.frances_provider.presentation.ui.ridedetails

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.cylevel.frances_provider.presentation.base.SecureActivity

class RideDetailsActivity : SecureActivity<Fragment>() {

    override fun createFragment(): Fragment = attachFragment()

    fun attachFragment(): RideDetailsFragment {

        // A missing extra or a missing extras bundle both give trip id 0.
        val tripId = intent.extras?.getInt(ARGS_TRIP_ID, 0)
        return RideDetailsFragment.newInstance(rideId = tripId ?: 0)

    }

    companion object {

        private const val ARGS_TRIP_ID = "tripId"

        fun createIntent(context: Context, tripId: Int): Intent {
            return Intent(context, RideDetailsActivity::class.java).apply {
                putExtra(ARGS_TRIP_ID, tripId)
            }
        }
    }
}
