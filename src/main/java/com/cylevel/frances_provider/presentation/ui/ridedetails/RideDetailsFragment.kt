/*
 * Shows one ride and relays user input to RideDetailsViewModel. The fragment holds no ride data of
 * its own. The view model loads the trip in onCreate and pushes RideDetailsViewState objects,
 * which renderState copies onto the views. One-shot RideDetailsEvent values are sent to
 * handleEvent, which opens the signature activity or the delete confirmation dialog. Listeners are
 * wired in setUpViews, and a signature drawn in SignatureActivity comes back through
 * onActivityResult as a string.
 */
package com.cylevel.frances_provider.presentation.ui.ridedetails

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.VehicleType
import com.cylevel.frances_provider.comman.UiHelper
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.base.BaseFragment
import com.cylevel.frances_provider.presentation.ui.signature.SignatureActivity
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class RideDetailsFragment : BaseFragment<RideDetailsViewState, RideDetailsEvent>() {

    override val layoutId = R.layout.activity_trip_item_details

    override val viewModel: RideDetailsViewModel by viewModel()

    /**
     * Both overrides only delegate, so the routing of events and states to these methods lives in
     * BaseFragment.
     */
    override fun onViewEvent(event: RideDetailsEvent) = handleEvent(event)
    override fun onViewState(state: RideDetailsViewState) = renderState(state)


    companion object {

        // Use this factory so the ride id is in the arguments before onCreate reads it.
        fun newInstance(rideId: Int): RideDetailsFragment {

            val args = Bundle()
            // This key must match the one read in onCreate, or the lookup falls back to 0.
            args.putInt("rideDetails.rideIdExtraKey", rideId)

            val fragment = RideDetailsFragment()
            fragment.arguments = args
            // Without this, onCreateOptionsMenu is not called and the home menu item never
            // appears.
            fragment.setHasOptionsMenu(true)
            return fragment
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle or key gives ride id 0, which is passed to loadTrip as it is.
        viewModel.loadTrip(arguments?.getInt("rideDetails.rideIdExtraKey", 0) ?: 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker, or a result with no data, is ignored, so the stored signature stays
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // getStringExtra returns null when the extra is absent, and that null is passed to the
            // view model.
            val bitmapString = data.getStringExtra("result")

            // 101: driver signature, 102: patient signature
            when (requestCode) {
                // These codes must match the ones chosen in openSignaturePicker. Any other request
                // code falls through the when and is ignored.
                101 -> viewModel.onDriverSignSaved(bitmapString)
                102 -> viewModel.onPatientSignSaved(bitmapString)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_home, menu)
    }

    /**
     * Only the home item is consumed here. Every other item, including one the host adds, goes to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_home -> {
                viewModel.navigateHome()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Each listener only forwards to the view model, which decides what changes and sends a new
     * state back through renderState.
     */
    override fun setUpViews() {
        setToolbarTitle(R.string.trip_detail)

        enableNavigationBack {
            viewModel.navigateBack()
        }

        // fromUser is passed along so the view model can tell taps apart from changes made by
        // code, such as the assignment in renderState.
        requireView().findViewById<RatingBar>(R.id.tripRatingBar).setOnRatingBarChangeListener { _, rating, fromUser ->
            viewModel.onRatingChanged(rating, fromUser)
        }

        requireView().findViewById<CheckBox>(R.id.pickedUpCheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.togglePickup(isChecked)
        }

        requireView().findViewById<CheckBox>(R.id.dropOffCheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.toggleDropOff(isChecked)
        }

        requireView().findViewById<CheckBox>(R.id.useDefaultSignCheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.toggleDefaultSign(isChecked)
        }

        requireView().findViewById<ImageView>(R.id.driverSignImageView).setOnClickListener {
            viewModel.onDriverSignClicked()
        }

        requireView().findViewById<ImageView>(R.id.patientSignImageView).setOnClickListener {
            viewModel.onPatientSignClicked()
        }

        requireView().findViewById<TextView>(R.id.cadButton).setOnClickListener {
            viewModel.onCadClicked()
        }

        requireView().findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            viewModel.onCloseClicked()
        }

        requireView().findViewById<TextView>(R.id.phoneNumberTextView).setOnClickListener {
            viewModel.onPhoneNumberClicked()
        }
        requireView().findViewById<TextView>(R.id.saveButton).setOnClickListener {
            viewModel.onSaveClicked()
        }
    }


    /**
     * Runs on every state, so each view is overwritten from the state alone and nothing is kept
     * between calls.
     */
    protected fun renderState(state: RideDetailsViewState) {


        //TEXT VIEWS
        requireView().findViewById<TextView>(R.id.pickupTimeTextView).text = state.pickupTime
        requireView().findViewById<TextView>(R.id.dropoffTimeTextView).text = state.dropOffTime
        requireView().findViewById<TextView>(R.id.pickupScheduleTimeTextView).text = state.pickupScheduleTime
        requireView().findViewById<TextView>(R.id.appointmentTimeTextView).text = state.appointmentTime
        requireView().findViewById<TextView>(R.id.mot_type).text = state.motType
        requireView().findViewById<TextView>(R.id.tripIdTextView).text = state.tripId
        requireView().findViewById<TextView>(R.id.patientNameTextView).text = state.patientName
        requireView().findViewById<TextView>(R.id.providerNotesTextView).text = state.providersNotes
        requireView().findViewById<TextView>(R.id.phoneNumberTextView).text = state.phoneNumber

        //RATING BAR
        val ratingBar = requireView().findViewById<RatingBar>(R.id.tripRatingBar)
        // The comparison is on the integer part. A bar at 3.5 with state rating 3 gives 3 == 3 and
        // is left alone. Skipping the assignment when they match avoids refiring the rating
        // listener, which Android calls with fromUser false on a programmatic set.
        if (ratingBar.rating.toInt() != state.rating) {
            ratingBar.rating = state.rating.toFloat()
        }
        requireView().findViewById<RatingBar>(R.id.tripRatingBar).setIsIndicator(!state.isRatingEnabled)


        //CHECK BOX
        requireView().findViewById<CheckBox>(R.id.pickedUpCheckBox).isChecked = state.isPickedUp
        // Setting isChecked to a new value fires the change listeners from setUpViews, so the
        // toggle methods also receive values that came from the state.
        requireView().findViewById<CheckBox>(R.id.dropOffCheckBox).isChecked = state.isDroppedOff
        requireView().findViewById<CheckBox>(R.id.useDefaultSignCheckBox).isChecked = state.isDefaultSign

        //IMAGE VIEW
        try {
            // If decoding throws, setImageBitmap is skipped, so the previous bitmap stays visible
            // and only a debug log is written.
            requireView().findViewById<ImageView>(R.id.driverSignImageView).setImageBitmap(UiHelper.decodeBase64Bitmap(state.driverSignHash))
        } catch (e: Exception) {
            Timber.d("Failed to decode driver signature")
        }

        try {
            requireView().findViewById<ImageView>(R.id.patientSignImageView).setImageBitmap(UiHelper.decodeBase64Bitmap(state.patientSignHash))
        } catch (e: Exception) {
            Timber.d("Failed to decode member signature")
        }

        
        // Only isClickable is switched here. The checkboxes are not disabled or greyed out.
        requireView().findViewById<CheckBox>(R.id.pickedUpCheckBox).isClickable = state.isPickedUpEnabled
        requireView().findViewById<CheckBox>(R.id.dropOffCheckBox).isClickable = state.isDroppedOffEnabled
        requireView().findViewById<CheckBox>(R.id.useDefaultSignCheckBox).isClickable = state.isDefaultSignEnabled

        requireView().findViewById<ImageView>(R.id.driverSignImageView).isClickable = state.isDriverSignEnabled
        requireView().findViewById<ImageView>(R.id.patientSignImageView).isClickable = state.isPatientSignEnabled

        //SIGNATURE LAYOUT VISIBILITY
        requireView().findViewById<LinearLayout>(R.id.layoutSignature).makeVisibleOrGone(state.isButtonsLayoutVisible)

        // The vehicle type is derived from the display label. LIVERY shows a car, ALS, BLS and
        // UNKNOWN show an ambulance, and AMBULETTE and WHEELCHAIR show the wheelchair ambulance.
        when (VehicleType.fromLabel(state.motType)) {
            VehicleType.LIVERY -> requireView().findViewById<ImageView>(R.id.mot_image).setImageDrawable(ContextCompat.getDrawable(mNavigationContext, R.drawable.car_icon))

            VehicleType.ALS,
            VehicleType.BLS,
            VehicleType.UNKNOWN -> requireView().findViewById<ImageView>(R.id.mot_image).setImageDrawable(ContextCompat.getDrawable(mNavigationContext, R.drawable.ambulance_icon))

            VehicleType.AMBULETTE,
            VehicleType.WHEELCHAIR -> requireView().findViewById<ImageView>(R.id.mot_image).setImageDrawable(ContextCompat.getDrawable(mNavigationContext, R.drawable.ambulance_wheel))
        }

        // These three helpers run after all the fields are set, with toggleLoading last.
        updateCadIcon(state.isCadButtonEnabled)

        updateSaveButton(state.isSaveButtonEnabled)

        toggleLoading(state.isLoading)
    }

    /**
     * The when covers both RideDetailsEvent subclasses, so adding a subclass means adding a branch
     * here.
     */
    protected fun handleEvent(event: RideDetailsEvent) {
        when (event) {
            is RideDetailsEvent.OpenSignaturePicker -> openSignaturePicker(event.isDriverSign)
            is RideDetailsEvent.ShowDeleteDialog -> showDeleteDialog()
        }
    }

    private fun updateCadIcon(isCad: Boolean) {

        // Only the start drawable is set, and the zeros clear the top, end and bottom drawables. A
        // true value shows the cad icon and false shows the cancel image.
        requireView().findViewById<TextView>(R.id.cadButton).setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (isCad) R.drawable.cad else R.drawable.cancel_image,
                0, 0, 0)
    }

    private fun updateSaveButton(isEnabled: Boolean) {

        // A disabled button stays clickable-looking only in layout. It stops taking clicks and its
        // text turns light gray instead of black.
        requireView().findViewById<TextView>(R.id.saveButton).isClickable = isEnabled
        requireView().findViewById<TextView>(R.id.saveButton).setTextColor(ContextCompat.getColor(
                mNavigationContext,
                if(isEnabled) R.color.black
                else R.color.lightGray))
    }

    private fun openSignaturePicker(isDriverSign: Boolean) {
        // The request code encodes which signature is wanted, and onActivityResult decodes it
        // back: 101 for the driver, 102 for the patient.
        startActivityForResult(SignatureActivity.createIntent(mNavigationContext), if (isDriverSign) 101 else 102)
    }

    /**
     * This builds a new dialog each time it is called, with a custom layout and no title bar.
     */
    private fun showDeleteDialog() {

        val deleteAlertDialog = Dialog(mNavigationContext)
        deleteAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteAlertDialog.setContentView(R.layout.alert_addmember)
        // The transparent window background lets the layout's own background shape show through.
        deleteAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val displayMetrics = DisplayMetrics()
        (mNavigationContext as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The dialog is three quarters of the screen width, for example 1080 px gives 1080 * 3 / 4
        // = 810 px. Integer division rounds down.
        val width = (displayMetrics.widthPixels * 3 / 4)
        val wmlp = WindowManager.LayoutParams()
        // The current window attributes are copied first so only the width and height change.
        wmlp.copyFrom(deleteAlertDialog.window!!.attributes)
        wmlp.width = width
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        deleteAlertDialog.window!!.attributes = wmlp


        val headerTextView = deleteAlertDialog.findViewById<TextView>(R.id.headerTextView)
        val contentTextView = deleteAlertDialog.findViewById<TextView>(R.id.contentTextView)
        val yesTextView = deleteAlertDialog.findViewById<TextView>(R.id.yesTextView)
        val noTextView = deleteAlertDialog.findViewById<TextView>(R.id.noTextView)

        headerTextView.setText(R.string.app_name)
        contentTextView.setText(R.string.delete_confirmation)

        yesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteAlertDialog.dismiss()
                // The dialog is dismissed before the view model is told, so it is gone whatever
                // onCancelAtDoor does next.
                viewModel.onCancelAtDoor()
            }
        })

        noTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Choosing no only closes the dialog, and nothing is sent to the view model.
                deleteAlertDialog.dismiss()
            }
        })
        deleteAlertDialog.show()
    }
}
