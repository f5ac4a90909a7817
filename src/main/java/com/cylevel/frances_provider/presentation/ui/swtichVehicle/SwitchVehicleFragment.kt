/*
 * Drives a vehicle selection form: make, model and color fields that autocomplete from view-model
 * search results, a VIN field and a confirm button. Each text change in the three autocomplete
 * fields is copied into viewModel.formState and starts searchVehicleInfo for that field's type.
 * Results come back as RenderSuggestionsList effects, which replace the matching list, build a
 * fresh adapter over it and open the dropdown. Pressing Enter in the VIN field starts a lookup,
 * and an AutoFillVinCodeInfo effect writes the non-empty make, model and color into both the views
 * and formState. onCreate stores the mode on the view model, and setUpViews reads it to decide
 * whether back navigation is offered.
 */
package com.cylevel.frances_provider.presentation.ui.swtichVehicle

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.api.response.VehicleInfoItemResponseModel
import com.cylevel.frances_provider.comman.makeVisibleOrGone
import com.cylevel.frances_provider.presentation.util.SimpleTextWatcher
import com.cylevel.frances_provider.presentation.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

class SwitchVehicleFragment : BaseFragment<SwitchVehicleViewState, SwitchVehicleEffect>() {

    override val layoutId: Int = R.layout.activity_switch_vehicle
    /**
     * Resolved lazily by Koin. formState, mode and the search, lookup and validation calls all go
     * through this one instance.
     */
    override val viewModel: SwitchVehicleViewModel by viewModel()

    /**
     * Assigned in setUpViews only when a context is attached, and reassigned by showSuggestions on
     * every new result set. Reading one before it is assigned throws.
     */
    private lateinit var makesAdapter: ArrayAdapter<String>
    private lateinit var modelsAdapter: ArrayAdapter<String>
    private lateinit var colorsAdapter: ArrayAdapter<String>

    /**
     * Backing lists for the adapters. onViewEvent replaces each with a copy of the results instead
     * of changing it in place, so a list is only shown after it is handed to a new adapter.
     */
    private var makesList = ArrayList<String>()
    private var modelsList = ArrayList<String>()
    private var colorsList = ArrayList<String>()

    companion object {
        // Stores the mode under the "mode" argument key, which onCreate reads back. The value
        // should be a SwitchVehicleMode.modeInteger, 0 for INITIAL or 1 for SETTINGS.
        fun newInstance(mode: Int): SwitchVehicleFragment {
            val args = Bundle()
            args.putInt("mode", mode)
            val fragment = SwitchVehicleFragment()
            fragment.arguments = args
            // Not retained, so a configuration change recreates the fragment and onCreate reads
            // the mode again from the saved arguments.
            fragment.retainInstance = false
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 0, which is INITIAL. An unmapped value such as 2 makes
        // fromValue return null, and the !! below then throws.
        val mode = arguments?.getInt("mode") ?: 0
        viewModel.mode = SwitchVehicleMode.fromValue(mode)!!
    }

    override fun setUpViews() {
        setToolbarTitle(R.string.vin_selection)
        // Back navigation is offered only in SETTINGS mode; INITIAL has no way back.
        // Set here, once BaseFragment has made the toolbar the action bar.
        if (viewModel.mode == SwitchVehicleMode.SETTINGS) {
            enableNavigationBack {
                viewModel.navigateBack()
            }
        }

        // VIN code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_COMPACT needs API 24 (N). Older versions use the one-argument
            // overload.
            requireView().findViewById<TextView>(R.id.vinCodeTextView).text =
                Html.fromHtml(resources.getString(R.string.vin), Html.FROM_HTML_MODE_COMPACT)
        } else {
            requireView().findViewById<TextView>(R.id.vinCodeTextView).text =
                Html.fromHtml(resources.getString(R.string.vin))
        }

        // Vehicle Make
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView).threshold = 1
        // Fires on every change, including setText from a suggestion click or populateFields. Each
        // one overwrites formState.vehicleMake and starts a make search for the full current text.
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
            .addTextChangedListener(
                object :
                    SimpleTextWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        super.onTextChanged(s, start, before, count)
                        viewModel.formState.vehicleMake = s.toString()
                        viewModel.searchVehicleInfo(VehicleInfoType.VEHICLE_MAKE, s.toString())
                    }
                })
        // Enter moves focus to the model field on key release, and only the release is consumed.
        // The key press and all other keys return false, so default handling still gets them.
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                        .requestFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }
        // The adapter and click listener are set only while a context is attached.
        // showSuggestions replaces the adapter whenever new results arrive.
        context?.let {
            makesAdapter = ArrayAdapter(it, android.R.layout.simple_list_item_1, makesList)
            requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
                .setAdapter(makesAdapter)
            requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
                .setOnItemClickListener { parent, view, position, id ->
                    val item = parent.getItemAtPosition(position) as String
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
                        .setText(item)
                    viewModel.formState.vehicleMake = item
                }
        }
        // Vehicle Model
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView).threshold = 1
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
            .addTextChangedListener(
                object :
                    SimpleTextWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        super.onTextChanged(s, start, before, count)
                        viewModel.formState.vehicleModel = s.toString()
                        viewModel.searchVehicleInfo(VehicleInfoType.VEHICLE_MODEL, s.toString())
                    }
                })
        // Unlike the make and color listeners, this one returns false even after moving focus on
        // release, so the Enter event is never consumed here.
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                        .requestFocus()
                }
            }
            false
        }
        context?.let {
            modelsAdapter = ArrayAdapter(it, android.R.layout.simple_list_item_1, modelsList)
            requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                .setAdapter(modelsAdapter)
            requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                .setOnItemClickListener { parent, view, position, id ->
                    val item = parent.getItemAtPosition(position) as String
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                        .setText(item)
                    viewModel.formState.vehicleModel = item
                }
        }

        // Vehicle Color
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView).threshold = 1
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
            .addTextChangedListener(
                object :
                    SimpleTextWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        super.onTextChanged(s, start, before, count)
                        viewModel.formState.vehicleColor = s.toString()
                        viewModel.searchVehicleInfo(VehicleInfoType.VEHICLE_COLOR, s.toString())
                    }
                })
        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    requireView().findViewById<EditText>(R.id.vehicleVinCodeEditText)
                        .requestFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }
        context?.let {
            colorsAdapter = ArrayAdapter(it, android.R.layout.simple_list_item_1, colorsList)
            requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                .setAdapter(colorsAdapter)
            requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                .setOnItemClickListener { parent, view, position, id ->
                    val item = parent.getItemAtPosition(position) as String
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                        .setText(item)
                    viewModel.formState.vehicleColor = item
                }
        }
        // Vehicle VIN Code
        requireView().findViewById<EditText>(R.id.vehicleVinCodeEditText).addTextChangedListener(
            object :
                SimpleTextWatcher() {
                // Only records the VIN. No search runs per keystroke; the lookup starts on Enter
                // below.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    viewModel.formState.vinCode = s.toString()
                }
            })
        requireView().findViewById<EditText>(R.id.vehicleVinCodeEditText).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    // The lookup's result may come back as an AutoFillVinCodeInfo effect.
                    // Returning false leaves the Enter event unconsumed.
                    viewModel.lookupVehicle()
                }
            }
            false
        }
        // CONFIRM BUTTON
        requireView().findViewById<Button>(R.id.confirmButton)
            .setOnClickListener { viewModel.validateVin() }
    }

    /**
     * Left empty: every UI update on this screen arrives through onViewEvent.
     */
    override fun onViewState(state: SwitchVehicleViewState) {

    }

    override fun onViewEvent(event: SwitchVehicleEffect) {
        when (event) {
            is SwitchVehicleEffect.ToggleRequiredTextView -> {
                requireView().findViewById<TextView>(R.id.requiredTextView)
                    .makeVisibleOrGone(event.visible)
            }

            is SwitchVehicleEffect.RenderSuggestionsList -> {
                // Each result set replaces only the list for its own field. The other fields'
                // suggestions stay as they were, and any other type is ignored.
                when (event.type) {
                    VehicleInfoType.VEHICLE_MAKE -> {
                        // The field now points to a new list, but the current adapter still holds
                        // the old one. showSuggestions builds a new adapter over this list.
                        makesList = ArrayList(event.results)
                        showSuggestions(VehicleInfoType.VEHICLE_MAKE)
                    }

                    VehicleInfoType.VEHICLE_MODEL -> {
                        modelsList = ArrayList(event.results)
                        showSuggestions(VehicleInfoType.VEHICLE_MODEL)
                    }

                    VehicleInfoType.VEHICLE_COLOR -> {
                        colorsList = ArrayList(event.results)
                        showSuggestions(VehicleInfoType.VEHICLE_COLOR)
                    }

                    else -> {}
                }
            }

            is SwitchVehicleEffect.AutoFillVinCodeInfo -> {
                // Fills the make, model and color fields from the VIN lookup result.
                populateFields(event.info)
            }
        }
    }

    /**
     * Builds a new adapter over the current list for the given type, because the adapter already
     * attached still holds the list that onViewEvent replaced. The dropdown opens only when there
     * are results; an empty list attaches an empty adapter and leaves it closed. Nothing happens
     * while the fragment has no context.
     */
    private fun showSuggestions(type: VehicleInfoType) {
        context?.let { context ->
            when (type) {
                VehicleInfoType.VEHICLE_MAKE -> {
                    makesAdapter =
                        ArrayAdapter(
                            context,
                            android.R.layout.simple_list_item_1,
                            makesList
                        )
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
                        .setAdapter(makesAdapter)
                    // With no results, showing the dropdown would open an empty popup, so it is
                    // skipped.
                    if (makesList.isNotEmpty()) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
                            .showDropDown()
                    }
                }

                VehicleInfoType.VEHICLE_MODEL -> {
                    modelsAdapter =
                        ArrayAdapter(
                            context,
                            android.R.layout.simple_list_item_1,
                            modelsList
                        )
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                        .setAdapter(modelsAdapter)
                    if (modelsList.isNotEmpty()) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                            .showDropDown()
                    }
                }

                VehicleInfoType.VEHICLE_COLOR -> {
                    colorsAdapter =
                        ArrayAdapter(
                            context,
                            android.R.layout.simple_list_item_1,
                            colorsList
                        )
                    requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                        .setAdapter(colorsAdapter)
                    if (colorsList.isNotEmpty()) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                            .showDropDown()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Copies each non-null, non-empty value from the lookup into its view and into formState; a
     * null or empty value leaves that field's current text alone. For example, make "X" with a
     * null model and an empty color changes only the make field. Each setText also fires that
     * field's watcher, which starts a suggestion search for the filled-in value.
     */
    private fun populateFields(info: VehicleInfoItemResponseModel) {
        info.make?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.vehicleMakeTextView)
                    .setText(it)
                viewModel.formState.vehicleMake = it
            }
        }
        info.model?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.vehicleModelTextView)
                    .setText(it)
                viewModel.formState.vehicleModel = it
            }
        }
        info.color?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<AutoCompleteTextView>(R.id.vehicleColorTextView)
                    .setText(it)
                viewModel.formState.vehicleColor = it
            }
        }
    }
}
