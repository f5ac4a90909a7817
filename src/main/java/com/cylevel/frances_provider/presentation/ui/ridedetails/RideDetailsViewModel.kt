/*
 * Drives the ride details screen for the logged-in driver. loadTrip fetches the trip, keeps the
 * response as the baseline and binds it into an immutable view state. Each user action replaces
 * that state with a copy, uses hasChanges against the baseline to enable saving, and publishes it,
 * or posts an error when steps are taken out of order. The order is pickup, then drop-off, then
 * rating and signatures, and onSaveClicked checks that signatures differ from the loaded ones
 * before updateTripDetails sends the changes. Every method that reads the trip needs loadTrip to
 * have succeeded first.
 */
package com.cylevel.frances_provider.presentation.ui.ridedetails

import android.util.Base64
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.request.CancelTripAtDoorRequestParam
import com.cylevel.frances_provider.api.request.UpdateTripDetailsRequestParams
import com.cylevel.frances_provider.api.response.TripDetails
import com.cylevel.frances_provider.api.response.TripStatusCode
import com.cylevel.frances_provider.comman.DateUtils
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.exceptions.HttpConnectionException
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.message.MessageType
import com.cylevel.frances_provider.presentation.util.Base64Utils
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.text.ParseException
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class RideDetailsViewModel(
    private val apiClient: IRestApiClient,
    private val resources: ResourceReader,
    private val base64Utils: Base64Utils,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivity: LocationEnabledCheck
) : BaseViewModel<RideDetailsViewState, RideDetailsEvent>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    /**
     * The state is never changed in place, only replaced through copy(), and the view sees a
     * change only after publishCurrentState().
     */
    var state: RideDetailsViewState = RideDetailsViewState()
    override val currentState: RideDetailsViewState
        get() = state

    /**
     * Read once at construction; the !! throws NullPointerException if no driver is stored, so a
     * stored driver must exist before this view model is built.
     */
    private val session = appPreferences.getDriver()!!
    /**
     * Set only in fetchTripDetails and used as the baseline by hasChanges, the signature checks
     * and updateTripDetails; reading it before the first successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rideDetails: TripDetails

    fun navigateBack() = postNavigation(NavigationEvent.NavigateBack)

    fun navigateHome() = postNavigation(NavigationEvent.NavigateToHome)

    fun loadTrip(tripId: Int) {
        fetchTripDetails(tripId = tripId, driverId = session.driverId)
    }

    /**
     * Called with the pickup checkbox value; a value equal to the current state returns at once,
     * so nothing is recomputed or published.
     */
    fun togglePickup(isPickedUp: Boolean) {

        // current state
        if (state.isPickedUp == isPickedUp) return

        // Ticking stamps the local clock time in hh:mm a form, so 14:05 shows as 02:05 PM;
        // unticking clears it.
        val pickupTime = if (isPickedUp) DateUtils.formatDate(Date(), "hh:mm a") else ""
        // The new pickup value is checked together with the rest of the current state, so
        // unticking a pickup the loaded trip did not have makes the form clean again.
        val isDataDirty = hasChanges(
            isPickedUp,
            state.isDroppedOff,
            state.rating,
            state.driverSignHash,
            state.patientSignHash,
            state.isDefaultSign
        )

        state = state.copy(
            pickupTime = pickupTime,
            isPickedUp = isPickedUp,
            isSaveButtonEnabled = isDataDirty
        )
        publishCurrentState()
    }

    /**
     * Uses the same early return as togglePickup, and drop-off also needs a pickup first.
     */
    fun toggleDropOff(isDroppedOff: Boolean) {
        // current state
        if (state.isDroppedOff == isDroppedOff) return

        // not pick yet
        if (!state.isPickedUp) {
            // Forcing false and republishing makes the view revert the checkbox the user just
            // ticked, and then the error is shown.
            state = state.copy(isDroppedOff = false)
            publishCurrentState()
            postMessage(resources.getString(R.string.check_pickup), MessageType.ERROR)
            return
        }

        val dropOffTime = if (isDroppedOff) DateUtils.formatDate(Date(), "hh:mm a") else ""
        val isDataDirty = hasChanges(
            state.isPickedUp,
            isDroppedOff,
            state.rating,
            state.driverSignHash,
            state.patientSignHash,
            state.isDefaultSign
        )
        // While the trip is dropped off the pickup checkbox is disabled, so pickup can be undone
        // only after drop-off is undone.
        state = state.copy(
            dropOffTime = dropOffTime,
            isDroppedOff = isDroppedOff,
            isPickedUpEnabled = !isDroppedOff,
            isSaveButtonEnabled = isDataDirty
        )

        // Undoing drop-off discards the later steps: rating goes to 0, both signatures return to
        // the loaded values and the default-signature flag is cleared.
        if (!isDroppedOff) {
            val driverSign = rideDetails.driverSignature
            val patientSign = rideDetails.memberSignature
            state = state.copy(rating = 0, driverSignHash = driverSign, patientSignHash = patientSign, isDefaultSign = false)
        }

        publishCurrentState()
    }

    /**
     * The rating bar reports floats. After drop-off the value is rounded, so 3.5 becomes 4 and 3.4
     * becomes 3. Before drop-off, only changes the user touched are reset to 0 with an error, and
     * other updates are ignored.
     */
    fun onRatingChanged(rating: Float, isTouchedByUser: Boolean) {

        if (state.isDroppedOff) {
            state = state.copy(rating = rating.roundToInt())
            publishCurrentState()
        } else if (isTouchedByUser) {
            state = state.copy(rating = 0)
            publishCurrentState()
            postMessage(resources.getString(R.string.check_rating), MessageType.ERROR)
        }
    }

    fun toggleDefaultSign(isDefaultSign: Boolean) {

        if (state.isDefaultSign == isDefaultSign) return

        val isDataDirty = hasChanges(
            state.isPickedUp,
            state.isDroppedOff,
            state.rating,
            state.driverSignHash,
            state.patientSignHash,
            isDefaultSign
        )

        // The default signature applies only after pickup and drop-off: ticking it swaps in the
        // driver signature stored in the session, unticking restores the trip's loaded one, and a
        // null signature becomes an empty string.
        if (state.isPickedUp && state.isDroppedOff) {
            val defaultDriverHash = if (isDefaultSign) session.driverSignature else rideDetails.driverSignature
            state = state.copy(
                driverSignHash = defaultDriverHash ?: "",
                isDefaultSign = isDefaultSign,
                isSaveButtonEnabled = isDataDirty
            )
        } else {
            // Outside that stage the flag is forced back to false and an error is posted.
            state = state.copy(isDefaultSign = false, isSaveButtonEnabled = isDataDirty)
            postMessage(resources.getString(R.string.check_dropoff), MessageType.ERROR)
        }
        publishCurrentState()
    }

    /**
     * The driver picker opens only after drop-off and only while the default signature is off,
     * because toggleDefaultSign then takes the driver signature from the session.
     */
    fun onDriverSignClicked() {
        // current state
        if (state.isDroppedOff) {
            // uncheck other
            if (state.isDefaultSign) {
                postMessage(resources.getString(R.string.uncheck_default), MessageType.ERROR)
            } else {
                // The picker gets true from onDriverSignClicked and false from
                // onPatientSignClicked.
                postEvent(RideDetailsEvent.OpenSignaturePicker(true))
            }
        } else {
            postMessage(resources.getString(R.string.check_dropoff), MessageType.ERROR)
        }
    }

    /**
     * Unlike the driver picker, the patient picker ignores the default-signature flag, but it
     * still needs drop-off.
     */
    fun onPatientSignClicked() {
        // current state
        if (state.isDroppedOff) {
            postEvent(RideDetailsEvent.OpenSignaturePicker(false))
        } else {
            postMessage(resources.getString(R.string.check_dropoff), MessageType.ERROR)
        }
    }

    /**
     * onSaveClicked and updateTripDetails find the new signature by comparing it with the loaded
     * one.
     */
    fun onDriverSignSaved(driverSign: String) {
        state = state.copy(driverSignHash = driverSign)
        publishCurrentState()
    }

    fun onPatientSignSaved(patientSign: String) {
        state = state.copy(patientSignHash = patientSign)
        publishCurrentState()
    }

    /**
     * The delete dialog is offered only within 30 minutes either side of the scheduled pickup, as
     * isWithinTripWindow decides.
     */
    fun onCadClicked() {

        if (isWithinTripWindow()) {
            postEvent(RideDetailsEvent.ShowDeleteDialog)
        } else {
            postMessage(resources.getString(R.string.trip_time_less), MessageType.ERROR)
        }
    }

    fun onCancelAtDoor() {
        cancelTripAtDoor()
    }

    fun onCloseClicked() {
        postNavigation(NavigationEvent.NavigateBack)
    }

    fun onPhoneNumberClicked() {

        val phoneNumber = rideDetails.phoneNumber
        // A blank number, including one made only of spaces, does nothing.
        if (phoneNumber.isBlank()) return
        // open dialer
        postNavigation(NavigationEvent.OpenDialer(phoneNumber))
    }

    fun onSaveClicked() {
        // Signature checks run only when the trip is both picked up and dropped off; in any other
        // case the update is sent at once.
        if (state.isPickedUp && state.isDroppedOff) {

            if (state.isDefaultSign) {
                // check for signature
                val base64 = base64Utils.encode(resources.readRawBytes(R.raw.signature), Base64.NO_WRAP)
                val sessionHash = session.driverSignature

                if (base64 == sessionHash) {
                    postMessage(resources.getString(R.string.message_missed_driver_sign), MessageType.ERROR)
                    return
                }
            }

            // A signature still equal to the loaded value means nothing new was drawn, so saving
            // is refused. The driver check runs before the patient check, so only one message
            // shows at a time.
            if (rideDetails.driverSignature == state.driverSignHash) {
                postMessage(resources.getString(R.string.message_missed_driver_sign), MessageType.ERROR)
                return
            }

            if (rideDetails.memberSignature == state.patientSignHash) {
                postMessage(resources.getString(R.string.message_missed_patient_sign), MessageType.ERROR)
                return
            }
        }

        updateTripDetails()
    }

    /**
     * convert raw time HH:mm:ss into hh:mm a
     * @param time raw string of time in api response format
     * @return formatted time string
     */
    private fun formatTime(time: String?): String {
        // For example, "14:05:00" becomes "02:05 PM"; null gives an empty string, and a value that
        // cannot be parsed is logged and returned unchanged.
        var formatTime = time ?: ""
        try {
            time?.let {
                formatTime = DateUtils.formatTime(it, "HH:mm:ss", "hh:mm a")
            }
        } catch (parseEx: ParseException) {
            Timber.e(parseEx)
        }
        return formatTime
    }

    /**
     * fetch trip details
     */
    private fun fetchTripDetails(tripId: Int, driverId: Int) {
        // On success the payload becomes the baseline before it is bound, so later comparisons use
        // it; failures are wrapped in HttpConnectionException and posted.
        runSingle(
            apiClient.getTripDetails(tripId, driverId),
            Consumer {
                rideDetails = it.data!!
                bindTripDetails(rideDetails)
            }, Consumer {
                postException(HttpConnectionException(it))
            }
        )
    }

    /**
     * call api to cancel trip at the door
     */
    private fun cancelTripAtDoor() {
        val driverId = session.driverId
        val tripId = rideDetails.tripId
        // With no last known location both coordinates are sent as 0.0; the location is read once
        // for each coordinate.
        val latitude = appPreferences.getLastKnownLocation()?.latitude ?: 0.0
        val longitude = appPreferences.getLastKnownLocation()?.longitude ?: 0.0

        val request = CancelTripAtDoorRequestParam(
            driverId = driverId,
            tripId = tripId,
            latitude = latitude,
            longitude = longitude
        )

        // A successful cancellation leaves the details screen for home, and errors go to the base
        // handler.
        runCompletable(
            apiClient.cancelTripAtDoor(request),
            Action {
                postNavigation(NavigationEvent.NavigateToHome)
            },
            Consumer {
                handleError(it)
            }
        )
    }

    /**
     * Maps the loaded trip into view state with the save button off, since nothing has been edited
     * yet.
     */
    private fun bindTripDetails(tripDetails: TripDetails) {

        // A READY trip shows no actual times even if the response carries them.
        val isReady = tripDetails.status == TripStatusCode.READY
        val pickupTime = if (isReady) "" else formatTime(tripDetails.pickupActualTime)
        val dropOffTime = if (isReady) "" else formatTime(tripDetails.dropOffTime)
        // A DROPPED_OFF trip is treated as finished: the checkboxes, signatures, rating, default
        // sign and the buttons row are all disabled or hidden. For any other status each checkbox
        // stays enabled only while its step is not yet recorded.
        val isCadEnabled = tripDetails.status != TripStatusCode.DROPPED_OFF
        val isPickupEnabled = isCadEnabled && !tripDetails.pickedUp
        val isDropoffEnabled = isCadEnabled && !tripDetails.droppedOff
        val scheduleTime = formatTime(tripDetails.pickupScheduleTime)
        val appointmentTime = formatTime(tripDetails.appointmentTime)
        val rating = tripDetails.rating.toInt()
        val driverSign = tripDetails.driverSignature
        val patientSign = tripDetails.memberSignature
        val mot = tripDetails.mot
        val phoneNumber = tripDetails.phoneNumber
        // The state's tripId shows the group id, while requests send rideDetails.tripId.
        val tripId = tripDetails.tripGroupId
        val patientName = "${tripDetails.firstName} ${tripDetails.lastName}"
        val providerNotes = tripDetails.note

        // The default-signature value arrives as a string and counts as true only for "true" in
        // any letter case.
        state = state.copy(
            pickupScheduleTime = scheduleTime,
            appointmentTime = appointmentTime,

            pickupTime = pickupTime,
            dropOffTime = dropOffTime,
            isPickedUp = tripDetails.pickedUp,
            isDroppedOff = tripDetails.droppedOff,
            rating = rating,
            driverSignHash = driverSign,
            patientSignHash = patientSign,
            motType = mot,
            isDefaultSign = tripDetails.isDefaultSign.equals("true", ignoreCase = true),

            phoneNumber = phoneNumber,
            tripId = tripId,
            patientName = patientName,
            providersNotes = if (providerNotes.isNullOrEmpty()) resources.getString(R.string.notes_not_available) else providerNotes,

            // button states
            isPickedUpEnabled = isPickupEnabled,
            isDroppedOffEnabled = isDropoffEnabled,

            isDriverSignEnabled = isCadEnabled,
            isPatientSignEnabled = isCadEnabled,

            isCadButtonEnabled = isWithinTripWindow(),
            isSaveButtonEnabled = false,
            isButtonsLayoutVisible = isCadEnabled,
            isRatingEnabled = isCadEnabled,
            isDefaultSignEnabled = isCadEnabled
        )
    }

    /**
     * compare current state of trip detail with api response
     * @param isPickedUp  current pickup state
     * @param isDroppedOff  current dropoff state
     * @param rating  current rating value
     * @param driverSignHash current driver signature
     * @param patientSignHash current patient signature
     * @param isDefaultSign  whether default signature is selected or not
     * @return true if there is any mismatch from the api response
     */
    @Suppress("RedundantIf")
    private fun hasChanges(
        isPickedUp: Boolean,
        isDroppedOff: Boolean,
        rating: Int,
        driverSignHash: String?,
        patientSignHash: String?,
        isDefaultSign: Boolean
    ): Boolean {
        var hasDirtyValues = false

        // check for pickup & dropOff states changes
        hasDirtyValues = if (rideDetails.pickedUp == isPickedUp)
            rideDetails.droppedOff != isDroppedOff
        else true

        // include more data
        if (isPickedUp && isDroppedOff) {
            hasDirtyValues = hasDirtyValues or (rideDetails.driverSignature != driverSignHash)
            hasDirtyValues = hasDirtyValues or (rideDetails.memberSignature != patientSignHash)
            // The loaded rating goes through Float and is rounded the same way as onRatingChanged,
            // so equal whole values compare as clean.
            hasDirtyValues = hasDirtyValues or (rating != rideDetails.rating.toFloat().roundToInt())
            hasDirtyValues = hasDirtyValues or (rideDetails.isDefaultSign.toBoolean() != isDefaultSign)
        }

        return hasDirtyValues
    }

    /**
     * checks whether current time is within 30 mins window of pickup schedule time
     * @return true if it is within allotted time window
     */
    private fun isWithinTripWindow(): Boolean {

        val currentDate = DateUtils.formatDate(Date(), "yyyy-MM-dd")
        val scheduleDate: Date? = try {
            // The schedule time has no date, so today's date is joined to it. A missing or
            // unparsable time gives false.
            DateUtils.parseDate("$currentDate ${rideDetails.pickupScheduleTime}", "yyyy-MM-dd HH:mm:ss")
        } catch (ex: Exception) {
            null
        }
        var diff = 0
        if (scheduleDate != null) {
            // Milliseconds divided by 60000 are truncated to whole minutes, and the absolute value
            // makes the window hold before and after the schedule. For a 10:00:00 pickup, 10:20
            // gives 20 and true, and 09:25 gives 35 and false.
            diff = ((Date().time - scheduleDate.time) / 60000).toInt().absoluteValue
        }

        return scheduleDate != null && diff < 30
    }

    private fun updateTripDetails() {
        val tripId = rideDetails.tripId
        val patientName = "${rideDetails.firstName} ${rideDetails.lastName}"
        // These two values say whether each flag differs from the loaded trip, not what the flag
        // is; an unchanged flag always sends false.
        val isPickedUp = state.isPickedUp != rideDetails.pickedUp
        val isDroppedOff = state.isDroppedOff != rideDetails.droppedOff
        val latitude = appPreferences.getLastKnownLocation()?.latitude ?: 0.0
        val longitude = appPreferences.getLastKnownLocation()?.longitude ?: 0.0
        // Both times are the moment of saving in HH:mm:ss, whichever step changed.
        val pickupTime = DateUtils.formatDate(Date(), "HH:mm:ss")
        val dropOffTime = DateUtils.formatDate(Date(), "HH:mm:ss")
        val driverSign = state.driverSignHash
        val patientSign = state.patientSignHash
        // Each signature is sent with a flag saying whether it differs from the loaded one.
        val isDriverSignChanges = rideDetails.driverSignature != state.driverSignHash
        val isPatientSignChanges = rideDetails.memberSignature != state.patientSignHash
        val rating = state.rating
        val driverId = session.driverId
        val isDefaultSign = state.isDefaultSign

        val requestParams = UpdateTripDetailsRequestParams(
            tripId = tripId,
            driverId = driverId,
            providerUserName = patientName,
            isPickedUp = isPickedUp,
            isDroppedOff = isDroppedOff,
            latitude = latitude,
            longitude = longitude,
            pickupTime = pickupTime,
            dropOffTime = dropOffTime,
            driverSignature = driverSign,
            memberSignature = patientSign,
            signatureType = "",
            isDriverSignature = isDriverSignChanges,
            isMemberSignature = isPatientSignChanges,
            rating = rating,
            isDefaultSignature = isDefaultSign
        )

        runCompletable(
            apiClient.updateTripDetails(requestParams),
            Action {
                // After success, navigation back waits 300 ms on the UI scheduler.
                schedulerProvider.ui().scheduleDirect(
                    { postNavigation(NavigationEvent.NavigateBack) },
                    300,
                    TimeUnit.MILLISECONDS
                )
            },
            Consumer {
                handleError(it)
            }
        )
    }
}
