/*
 * Shows trips in a RecyclerView, one triplist_item row per TripDetails. The caller fills the list
 * through updateTrips. onBindViewHolder hands each row its trip and the adapter's three click
 * callbacks, and ViewHolder.bind then sets the text, the status icon and which controls are
 * visible. The callbacks receive the TripDetails of the row that was tapped.
 */
package com.cylevel.frances_provider.presentation.ui.rideslist

import android.support.design.button.MaterialButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.TripDetails
import com.cylevel.frances_provider.api.response.TripStatusCode
import com.cylevel.frances_provider.comman.DateUtils
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import timber.log.Timber
import java.text.ParseException

/**
 * The three callbacks are stored once and passed to every ViewHolder on each bind: one for a row
 * tap, one for the map button and one for the chat button.
 */
class RidesAdapter(private val onItemClickListener: (TripDetails) -> Unit,
        private val onMapClickListener: (TripDetails) -> Unit,
        private val onChatClickListener: (TripDetails) -> Unit) : RecyclerView.Adapter<RidesAdapter.ViewHolder>() {
    /**
     * The adapter owns this list; updateTrips replaces its contents and getItemCount and
     * onBindViewHolder read it.
     */
    private val trips by lazy {
        mutableListOf<TripDetails>()
    }

    /**
     * Only the backing list changes here, because the rides are copied and the caller's list is
     * not kept; rows on screen change only after the RecyclerView is notified or binds again.
     */
    fun updateTrips(rides: List<TripDetails>) {
        trips.clear()
        trips.addAll(rides)

    }

    override fun getItemCount() = trips.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val fullName: TextView = itemView.findViewById(R.id.fullNameTextView)
        private val pickupScheduleTime: TextView = itemView.findViewById(R.id.pickupScheduleTimeTextView)
        private val orgAddress: TextView = itemView.findViewById(R.id.orgAddressTextView)
        private val destAddress: TextView = itemView.findViewById(R.id.destAddressTextView)
        /**
         * The view is looked up as a MaterialButton but stored as a TextView, which works because
         * MaterialButton is a TextView subclass.
         */
        private val mapButton: TextView = itemView.findViewById<MaterialButton>(R.id.getMapTextView)
        private val chatButton: TextView = itemView.findViewById<MaterialButton>(R.id.chatIconImageView)
        private val statusIcon: ImageView = itemView.findViewById(R.id.statusIconImageView)
        private val tripRating: RatingBar = itemView.findViewById(R.id.tripRatingBar)
        private val ratingText: TextView = itemView.findViewById(R.id.ratingTextView)

        fun bind(tripInfo: TripDetails,
                onItemClickListener: (TripDetails) -> Unit, onMapClickListener: (TripDetails) -> Unit,
                onChatClickListener: (TripDetails) -> Unit) {

            fullName.text = tripInfo.getFullName()
            orgAddress.text = tripInfo.pickupAddress
            destAddress.text = tripInfo.dropOffAddress
            // RatingBar takes a Float, so the trip rating is converted here.
            tripRating.rating = tripInfo.rating.toFloat()

            // The stored time is parsed with pattern HH:mm:ss and shown with hh:mm a in upper
            // case, so with these patterns 14:05:00 would show as 02:05 PM. A ParseException is
            // logged and leaves the time blank, so one bad value does not break the whole list.
            pickupScheduleTime.text = try{
                DateUtils.formatTime(tripInfo.pickupScheduleTime, "HH:mm:ss", "hh:mm a").toUpperCase()
            }catch (ex: ParseException){
                Timber.e(ex)
                ""
            }

            val tripStatus = tripInfo.status
            // A null status gets the same yellow icon as INCOMPLETE. Because the when is used as
            // an expression with no else branch, adding a new TripStatusCode value will stop it
            // compiling until that value gets an icon.
            val statusIconResId = if(tripStatus != null){
                when(tripStatus){
                    TripStatusCode.INCOMPLETE -> R.drawable.yellow_notification
                    TripStatusCode.READY -> R.drawable.ready_notification
                    TripStatusCode.PICKED_UP -> R.drawable.pickedup_notification
                    TripStatusCode.DROPPED_OFF -> R.drawable.complete_notification
                }
            }else{
                R.drawable.yellow_notification
            }
            statusIcon.setImageResource(statusIconResId)
            // Only DROPPED_OFF rows show the rating and hide chat and map. Every other status, and
            // null, does the reverse.
            tripRating.makeVisibleOrGone(tripStatus==TripStatusCode.DROPPED_OFF)
            ratingText.makeVisibleOrGone(tripStatus==TripStatusCode.DROPPED_OFF)
            chatButton.makeVisibleOrGone(tripStatus!=TripStatusCode.DROPPED_OFF)
            mapButton.makeVisibleOrGone(tripStatus!=TripStatusCode.DROPPED_OFF)
            // The listeners are set again on every bind, so a recycled row reports the trip it
            // shows now, not the trip it showed before.
            itemView.setOnClickListener {
                onItemClickListener(tripInfo)
            }
            chatButton.setOnClickListener {
                onChatClickListener(tripInfo)
            }
            mapButton.setOnClickListener {
                onMapClickListener(tripInfo)
            }

        }
    }

    /**
     * position indexes trips directly, so it must be below getItemCount.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(trips[position],onItemClickListener,onMapClickListener,onChatClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout params are resolved.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.triplist_item, parent, false)
        return ViewHolder(view)
    }
}
