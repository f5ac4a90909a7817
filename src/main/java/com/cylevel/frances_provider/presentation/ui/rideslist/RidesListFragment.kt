/*
 * Shows the rides list, turning each view state into list, empty-view and loading visibility and
 * each view event into a list render, a sort dialog, location acquisition or background tracking.
 * User input such as row clicks, tab changes, sort choices and pull-to-refresh goes back only as
 * calls on viewModel. Two local broadcast receivers feed it: notificationReceiver is registered
 * from onStart to onStop and reloads trips, while locationReceiver is registered only while a
 * location is awaited. That wait races a 20-second Timer held in locationTimeoutTimer, and either
 * a full coordinate pair or the timeout unregisters the receiver and cancels the timer.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import timber.log.Timber
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.TripDetails
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.base.LocationAwareFragment
import com.cylevel.frances_provider.presentation.base.startBackgroundLocationTrackingWithPermissionCheck
import kotlinx.android.synthetic.main.activity_trip_details.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.parceler.Parcels
import java.util.Timer
import java.util.TimerTask

class RidesListFragment : LocationAwareFragment<RidesListViewState, RidesListEvent>() {

    /**
     * The pending location timeout. scheduleLocationTimeout replaces it, and it is cancelled when
     * a full coordinate pair arrives or when the timeout fires.
     */
    private var locationTimeoutTimer: Timer? = null
    /**
     * Assigned in setUpViews, so renderTrips relies on setUpViews having run first or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tripsAdapter: RidesAdapter

    /*
     * our receiver is (just) waiting for new trip data to trigger re-loading the list
     */
    private var notificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // The unwrapped value is unused. It only gates the reload, since a malformed extra
                // throws and skips reloadTrips.
                Parcels.unwrap<Any>(intent.getParcelableExtra("dataExtraKey"))
                viewModel.reloadTrips(false)
            } catch (e: Exception) {
                Timber.d("Failed to parse notification 'Chat' data")
            }
        }
    }

    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both coordinates arrive as string extras. A missing extra gives null,
            // onLocationAcquired then ignores the broadcast, and the timeout is left to fire.
            val latitude = intent.getStringExtra("latitude")
            val longitude = intent.getStringExtra("longitude")
            onLocationAcquired(latitude, longitude)
        }
    }

    override val viewModel: RidesListViewModel by viewModel()
    override val layoutId = R.layout.activity_trip_details
    override fun onViewState(state: RidesListViewState) {
        // The empty view and the list are opposites, so exactly one of them is shown for any value
        // of isRidesListVisible.
        with(no_trip) { makeVisibleOrGone(!state.isRidesListVisible) }
        with(trip_list) { makeVisibleOrGone(state.isRidesListVisible) }
        toggleLoading(state.isLoading)
        if (!state.isLoading) {
            // The refresh spinner is cleared one second after loading ends, and the null check
            // covers the view being gone by the time the delayed task runs.
            Handler(Looper.getMainLooper()).postDelayed({
                with(trip_list_refresh_layout) {
                    if (this != null) isRefreshing = false
                }
            }, 1000)
        }
    }

    override fun onViewEvent(event: RidesListEvent) {
        when (event) {
            is RidesListEvent.RenderRidesList -> renderTrips(event.rides)
            is RidesListEvent.ShowSortByPopup -> showFilterPopup(event.sortBy)
            is RidesListEvent.StartLocationAcquisition -> startLocationAcquisition()
            is RidesListEvent.OpenNavigation -> startBackgroundLocationTrackingWithPermissionCheck()
        }
    }

    override fun setUpViews() {
        setToolbarTitle(R.string.schedule)
        enableNavigationBack { viewModel.navigateBack() }

        // Each adapter callback passes the clicked item straight to the view model, so the
        // fragment keeps no selection state of its own.
        tripsAdapter = RidesAdapter(
                onItemClickListener = { viewModel.openRideDetails(it) },
                onChatClickListener = { viewModel.openChat(it) },
                onMapClickListener = { viewModel.openNavigation(it) })

        with(trip_list) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mNavigationContext)
            adapter = tripsAdapter
        }

        sliding_tabs.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab position indexes RideListType.values(), so the tab order must match the
                // enum's declaration order, and a tab past the enum's size would throw
                // ArrayIndexOutOfBoundsException.
                viewModel.filterBy(RideListType.values()[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Nothing is shown here. showFilterPopup runs only when a ShowSortByPopup event reaches
        // onViewEvent.
        filterImageView.setOnClickListener { viewModel.openSortByPopup() }
        trip_list_refresh_layout.setColorSchemeColors(ContextCompat.getColor(mNavigationContext, R.color.colorPrimary))
        trip_list_refresh_layout.setOnRefreshListener { viewModel.refreshTrips() }
    }


    override fun onResume() {
        super.onResume()
        // Trips reload on every resume, so coming back from another screen refreshes the list.
        viewModel.reloadTrips()
    }

    override fun onStart() {
        super.onStart()
        // This pairs with the unregister in onStop, so notification reloads happen only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(mNavigationContext)
                .registerReceiver(notificationReceiver, IntentFilter("custom-event-name"))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(mNavigationContext)
                .unregisterReceiver(notificationReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showFilterPopup(sortByType: SortByType) {
        val dialog = Dialog(mNavigationContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.filter_popup)
        // The transparent window background lets the popup layout's own shape show in place of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val displayMetrics = DisplayMetrics()
        // This cast needs mNavigationContext to be an Activity, or it throws ClassCastException.
        val windowManager = (mNavigationContext as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // The multiplication runs before the integer division, so a 1080 px wide screen gives 3240
        // / 4 = 810 px.
        val width = displayMetrics.widthPixels * 3 / 4
        val layoutParams = WindowManager.LayoutParams().apply {
            // copyFrom keeps the dialog's current window attributes, so only the width and height
            // change.
            copyFrom(dialog.window!!.attributes)
            this.width = width
            this.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog.window!!.attributes = layoutParams

        dialog.apply {
            val selectTripID: ImageView = findViewById(R.id.selectTripIDImageView)
            val selectPickup: ImageView = findViewById(R.id.selectPickupImageView)
            val sortByTripIdTextView: TextView = findViewById(R.id.sortByTripIdTextView)
            val sortByPickupTimeTextView: TextView = findViewById(R.id.sortByPickupTimeTextView)
            val sortCancelTextView: TextView = findViewById(R.id.sortCancelTextView)


            // A checkmark shows only beside the current sort, so exactly one is visible for each
            // of the two SortByType values.
            selectTripID.makeVisibleOrGone(sortByType == SortByType.TRIP_ID)
            selectPickup.makeVisibleOrGone(sortByType == SortByType.SCHEDULE_TIME)

            // Each sort choice calls the view model and then closes the dialog, while Cancel only
            // closes it.
            sortByTripIdTextView.setOnClickListener {
                viewModel.sortByTripId()
                dismiss()
            }
            sortByPickupTimeTextView.setOnClickListener {
                viewModel.sortByScheduleTime()
                dismiss()
            }
            sortCancelTextView.setOnClickListener { dismiss() }
        }
        dialog.show()
    }

    private fun renderTrips(list: List<TripDetails>) {
        tripsAdapter.updateTrips(list)
        // After the adapter gets the new list, a full data-set notification redraws every row.
        tripsAdapter.notifyDataSetChanged()
    }

    /**********************/
    /** Location logic
     ***********************/

    private fun startLocationAcquisition() {
        // The receiver is registered here rather than in onStart, so it listens only while an
        // acquisition is in progress.
        LocalBroadcastManager.getInstance(mNavigationContext)
                .registerReceiver(locationReceiver, IntentFilter("member-location-acquired"))
        // Location has 20 seconds to arrive before the fallback in scheduleLocationTimeout runs.
        scheduleLocationTimeout()
    }

    /**
     * Whichever comes first, a location or this timeout, unregisters locationReceiver. On timeout,
     * showMemberNotFound runs instead of onLocationAcquired.
     */
    private fun scheduleLocationTimeout() {
        // Cancelling any earlier timer first means a repeated StartLocationAcquisition restarts
        // the 20-second window instead of running two timeouts side by side.
        locationTimeoutTimer?.cancel()
        locationTimeoutTimer = Timer()
        locationTimeoutTimer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the unregister and the view model
                // call are posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    LocalBroadcastManager.getInstance(mNavigationContext).unregisterReceiver(locationReceiver)
                    locationTimeoutTimer?.cancel()
                    viewModel.showMemberNotFound()
                }
            }
        }, 20000)
    }

    private fun onLocationAcquired(latitude: String?, longitude: String?) {
        // Only a complete pair counts. If either value is null, the receiver stays registered and
        // the timer keeps running.
        if (latitude != null && longitude != null) {
            LocalBroadcastManager.getInstance(mNavigationContext).unregisterReceiver(locationReceiver)
            // Cancelling stops the timeout fallback so showMemberNotFound does not also fire.
            locationTimeoutTimer?.cancel()
            // The coordinates are passed on as the same strings that came from the broadcast, with
            // no parsing.
            viewModel.onLocationAcquired(latitude, longitude)
        }
    }

    /**
     * The companion object for this fragment.
     */
    companion object RidesListFragmentFactory {

        /**
         * Will produce a new instance of this fragment.
         *
         * @return rides list fragment
         */
        fun newInstance(): RidesListFragment {
            return RidesListFragment()
        }
    }
}
