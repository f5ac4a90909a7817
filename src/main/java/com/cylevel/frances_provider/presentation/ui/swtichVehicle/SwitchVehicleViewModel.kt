/*
 * Drives the vehicle-switch form: the view edits formState, search and VIN lookup calls fetch
 * vehicle records for the stored driver, and results return to the view as SwitchVehicleEffect
 * events. Submitting runs validateVin, which calls confirmVehicle only after the server confirms
 * the VIN. What happens after confirmation depends on mode, so mode must be set before submitting.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

import com.cylevel.frances_provider.api.request.ConfirmVinRequestParams
import com.cylevel.frances_provider.api.response.VehicleInfoItemResponseModel
import com.cylevel.frances_provider.comman.rx.SchedulerProvider
import com.cylevel.frances_provider.data.resources.ResourceReader
import com.cylevel.frances_provider.data.api.rest.IRestApiClient
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import com.cylevel.frances_provider.presentation.base.BaseViewModel
import com.cylevel.frances_provider.presentation.base.ExceptionMapper
import com.cylevel.frances_provider.presentation.base.LocationEnabledCheck
import com.cylevel.frances_provider.presentation.chatstate.NavigationEvent
import com.cylevel.frances_provider.presentation.message.MessageType

class SwitchVehicleViewModel(
    private val apiClient: IRestApiClient,
    private val resources: ResourceReader,
    appPreferences: PreferenceStore,
    schedulerProvider: SchedulerProvider,
    messageFactory: ExceptionMapper,
    connectivity: LocationEnabledCheck
) : BaseViewModel<SwitchVehicleViewState, SwitchVehicleEffect>(appPreferences, schedulerProvider, messageFactory, connectivity) {

    var formState = SwitchVehicleViewState()
    /**
     * Read once at construction; the !! throws if no driver is stored, so this view model can't be
     * built before one exists.
     */
    private val session = appPreferences.getDriver()!!
    /**
     * Defaults to SETTINGS, so unless it is changed, a successful confirmation only navigates back
     * and never marks the VIN validated.
     */
    var mode: SwitchVehicleMode = SwitchVehicleMode.SETTINGS

    override val currentState: SwitchVehicleViewState get() = formState

    fun navigateBack() {
        postNavigation(NavigationEvent.NavigateBack)
    }

    /**
     * The query goes to the make argument by position and to the model or color argument by name,
     * so one filter is sent per type; handleOptions turns the results into suggestions.
     */
    fun searchVehicleInfo(type: VehicleInfoType, query: String) {
        val api = when (type) {
            VehicleInfoType.VEHICLE_MAKE ->
                apiClient.getVehicleInfo(session.driverId, query)

            VehicleInfoType.VEHICLE_MODEL ->
                apiClient.getVehicleInfo(session.driverId, model = query)

            VehicleInfoType.VEHICLE_COLOR ->
                apiClient.getVehicleInfo(session.driverId, color = query)
        }
        runSingle(api, { handleOptions(type, it.data!!.result) }, { handleError(it) }, false)
    }

    fun lookupVehicle() {
        // An empty VIN skips the request with no feedback; an empty result posts nothing,
        // otherwise only the first match autofills the form.
        if (formState.vinCode.isEmpty()) return
        runSingle(
            apiClient.getVehicleInfo(
                session.driverId,
                vin = formState.vinCode
            ), { if (it.data!!.result.isNotEmpty()) postEvent(SwitchVehicleEffect.AutoFillVinCodeInfo(it.data.result.first())) },
            { handleError(it) },
            true
        )
    }

    fun validateVin() {
        if (formState.vinCode.isEmpty()) {
            postEvent(SwitchVehicleEffect.ToggleRequiredTextView(true))
            return
        } else {
            postEvent(SwitchVehicleEffect.ToggleRequiredTextView(false))
            runSingle(
                apiClient.validateVin(session.driverId, formState.vinCode),
                {
                    // data is a nullable flag, so null is treated like false and the server's
                    // message text is shown instead.
                    if (it.data == true) {
                        confirmVehicle()
                    } else {
                        postMessage(it.message?.text, MessageType.ERROR)
                    }
                },
                { handleError(it) },
                true
            )
        }
    }

    private fun confirmVehicle() {
        // Blank fields are sent as null, not as empty strings; for example, an empty color gives
        // color = null in the request.
        val make = if (formState.vehicleMake.isNotEmpty()) formState.vehicleMake else null
        val model = if (formState.vehicleModel.isNotEmpty()) formState.vehicleModel else null
        val color = if (formState.vehicleColor.isNotEmpty()) formState.vehicleColor else null
        val params = ConfirmVinRequestParams(
            session.driverId,
            formState.vinCode,
            make,
            model,
            color
        )
        runCompletable(
            apiClient.confirmVin(params),
            {
                postMessage("Success", MessageType.SUCCESS)
                when (mode) {
                    // Only the INITIAL flow saves the validated flag before going home.
                    SwitchVehicleMode.INITIAL -> {
                        appPreferences.setVinValidated(true)
                        postNavigation(NavigationEvent.NavigateToHome)
                    }

                    SwitchVehicleMode.SETTINGS -> {
                        postNavigation(NavigationEvent.NavigateBack)
                    }
                }
            },
            { handleError(it) },
            true
        )
    }

    private fun handleOptions(type: VehicleInfoType, items: List<VehicleInfoItemResponseModel>) {
        val vehicleOptions = when (type) {
            // Missing values become empty strings, so the list keeps one entry per returned item,
            // in the same order.
            VehicleInfoType.VEHICLE_MAKE -> items.map { it.make ?: "" }
            VehicleInfoType.VEHICLE_MODEL -> items.map { it.model ?: "" }
            VehicleInfoType.VEHICLE_COLOR -> items.map { it.color ?: "" }
        }
        postEvent(SwitchVehicleEffect.RenderSuggestionsList(type, vehicleOptions.toList()))
    }
}
