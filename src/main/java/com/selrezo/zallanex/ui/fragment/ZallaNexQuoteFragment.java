/*
 * Collects the first step of a moving quote inside a HomeActivity: source and destination
 * localities picked from autocomplete suggestions, floor numbers, lift availability and the city.
 * onViewCreated binds the views, copies starting values from the activity and wires the listeners.
 * onStart then overwrites those values from the activity's saved booking data when the activity is
 * back on this step. Picked places are resolved to coordinates and kept only inside the selected
 * city's bounds, and a latitude and longitude of both zero means no place. validateForm checks the
 * inputs, and putQuoteParams writes them into a string map under the same keys restoreSavedQuote
 * reads back.
 */
package com.selrezo.zallanex.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.adapter.NoBrokerAutocompleteAdapter;
import com.selrezo.zallanex.model.City;
import com.selrezo.zallanex.model.NBAutoCompletePrediction;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.AutoCompleteTextViewWithRecentSearch;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZallaNexQuoteFragment extends Fragment {

    public static final String TAG = ZallaNexQuoteFragment.class.getSimpleName();

    /**
     * Taken from the activity in populateFields; the autocomplete adapters are attached only when
     * it is non-null.
     */
    private GoogleApiClient apiClient;
    /**
     * Source coordinates, set by a resolved suggestion or copied from the activity or saved data.
     * Both zero means no source is chosen, which validateForm rejects as an invalid location.
     */
    private double fromLatitude;
    private double fromLongitude;
    /**
     * Destination coordinates, following the same zero-means-unset rule as the source pair.
     */
    private double toLatitude;
    private double toLongitude;
    /**
     * True until the spinner's first selection callback, so that callback is not treated as a user
     * change.
     */
    private boolean initialCitySelection = true;
    /**
     * Changed only through setActive; nothing inside the fragment reads it except getActive.
     */
    private boolean active = false;
    private HomeActivity homeActivity;

    /* Views
    ================================================================================ */
    private TextView headerText;
    private AutoCompleteTextViewWithRecentSearch fromPlaceView;
    private AutoCompleteTextViewWithRecentSearch toPlaceView;
    private EditText fromFloorInput;
    private EditText toFloorInput;
    private CheckBox fromLiftCheckBox;
    private CheckBox toLiftCheckBox;
    private Spinner citySpinner;
    private ImageView closeButton, fromIcon, toIcon;

    /**
     * Names of the cities in the packers-and-movers category, in the order the spinner shows them.
     */
    private List<String> cities;

    /**
     * Compares names without case and returns the position of the match, or 0 when nothing
     * matches, which selects the first city. For example, with ["Alpha", "Beta"], "beta" gives 1
     * and "Gamma" gives 0. A null name also gives 0, because equalsIgnoreCase returns false for
     * null.
     */
    private int findCityIndex(String cityName) {
        int idx = 0;
        for (String city : cities) {
            if (city.equalsIgnoreCase(cityName)) {
                idx = cities.indexOf(city);
            }
        }
        return idx;
    }

    /**
     * Must run before populateFields and setUpListeners, which use every field assigned here.
     */
    private void bindViews(View mainView) {
        closeButton = ((ImageView) mainView.findViewById(R.id.img_close));
        headerText = ((TextView) mainView.findViewById(R.id.tv_header));
        citySpinner = ((Spinner) mainView.findViewById(R.id.sp_city));
        fromPlaceView = ((AutoCompleteTextViewWithRecentSearch) mainView.findViewById(R.id.actv_moving_from));
        toPlaceView = ((AutoCompleteTextViewWithRecentSearch) mainView.findViewById(R.id.actv_moving_to));
        fromFloorInput = ((EditText) mainView.findViewById(R.id.edt_from_floor_no));
        toFloorInput = ((EditText) mainView.findViewById(R.id.edt_to_floor_no));
        fromLiftCheckBox = ((CheckBox) mainView.findViewById(R.id.cb_from_lift));
        toLiftCheckBox = ((CheckBox) mainView.findViewById(R.id.cb_to_lift));
        fromIcon = ((ImageView) mainView.findViewById(R.id.img_from_icon));
        toIcon = ((ImageView) mainView.findViewById(R.id.img_to_icon));
    }

    /**
     * Runs from onStart, after onViewCreated, so the values it restores replace the ones
     * populateFields copied from the activity. The null check matters because homeActivity stays
     * null when onViewCreated found a different host activity.
     */
    private void restoreSavedQuote() {
        if (homeActivity != null) {
            // Restores only when the activity is back on this step with saved data. Each value is
            // parsed with Double.parseDouble, so a missing coordinate key throws. Lift is checked
            // only for "true", as putQuoteParams writes it; any other value leaves the box as it was.
            if (homeActivity.bookingStep == homeActivity.STEP_PNM_ENTER_QUOTE_1 && homeActivity.lastBookingData != null && homeActivity.lastBookingData.size() > 0) {
                fromLatitude = Double.parseDouble(homeActivity.lastBookingData.get("fromLatitude"));
                fromLongitude = Double.parseDouble(homeActivity.lastBookingData.get("fromLongitude"));
                toLatitude = Double.parseDouble(homeActivity.lastBookingData.get("toLatitude"));
                toLongitude = Double.parseDouble(homeActivity.lastBookingData.get("toLongitude"));
                fromPlaceView.setText(homeActivity.lastBookingData.get("fromPlace"));
                toPlaceView.setText(homeActivity.lastBookingData.get("toPlace"));
                fromFloorInput.setText(homeActivity.lastBookingData.get("fromFloor"));
                toFloorInput.setText(homeActivity.lastBookingData.get("toFloor"));
                if ("true".equals(homeActivity.lastBookingData.get("fromLift"))) {
                    fromLiftCheckBox.setChecked(true);
                }
                if ("true".equals(homeActivity.lastBookingData.get("toLift"))) {
                    toLiftCheckBox.setChecked(true);
                }
                // A saved city missing from the list falls back to position 0 through
                // findCityIndex.
                citySpinner.setSelection(findCityIndex(homeActivity.lastBookingData.get("city")));
                // The header is built from the activity's own spinner, not from the one on this
                // fragment.
                headerText.setText("Moving within " + homeActivity.citySpinner.getSelectedItem().toString());
            }
        }
    }

    /**
     * The Next button and pay layout belong to the activity and are shared by all steps, so this
     * step has to set them up again when it is shown or made active.
     */
    private void showNextButton() {
        if (homeActivity != null) {
            homeActivity.nextButton.setVisibility(View.VISIBLE);
            homeActivity.nextButton.setText("Next");
            homeActivity.payLayout.setVisibility(View.GONE);
        }
    }

    private void populateFields() {
        // Unlike the other methods, this one has no null check; it relies on onViewCreated having
        // set homeActivity.
        apiClient = homeActivity.googleApiClient;
        if (apiClient != null) {
            fromPlaceView.setAdapter(new NoBrokerAutocompleteAdapter(getActivity(),
                    R.layout.autocomplate_list_item, "pnm"));
            toPlaceView.setAdapter(new NoBrokerAutocompleteAdapter(getActivity(),
                    R.layout.autocomplate_list_item, "pnm"));
        }
        fromLatitude = homeActivity.fromLatitude;
        fromLongitude = homeActivity.fromLongitude;
        toLatitude = homeActivity.toLatitude;
        toLongitude = homeActivity.toLongitude;
        fromPlaceView.setText(homeActivity.fromInput.getText());
        toPlaceView.setText(homeActivity.toInput.getText());

        // Copies the names into a new list, so the adapter and findCityIndex work on this
        // fragment's own list.
        cities = new ArrayList<String>(SharedPrefs.getCityNamesByCategory(City.Category.PACKERS_MOVERS));
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.view_pnm_spinner_item_new, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        // Starts on the same position as the activity's city spinner, which assumes both spinners
        // list the cities in the same order.
        citySpinner.setSelection(homeActivity.citySpinner.getSelectedItemPosition());
        headerText.setText("Moving within " + homeActivity.citySpinner.getSelectedItem().toString());
    }

    private void setUpListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.closeFragmentsAndReset();
            }
        });

        citySpinner.setOnItemSelectedListener(cityItemSelectedListener);

        toPlaceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                homeActivity.hideKeyboard();
                // The adapter's items are NBAutoCompletePrediction objects, so the cast depends on
                // the adapter set in populateFields.
                NBAutoCompletePrediction item = (NBAutoCompletePrediction) parent.getItemAtPosition(position);
                // Stores the picked place id in the app-wide controller, where the last pick from
                // either field replaces the one before.
                AppController.getInstance().placeId = item.getPlaceId();
                toPlaceView.setSelection(0);

                // Coordinates are reached only through this callback, so they stay at their old
                // values until it fires, and for good if it fails.
                AppUtils.resolvePlaceLatLng(item, new AppUtils.LocationCallback() {
                    @Override
                    public void onLocationResolved(double latitude, double longitude) {
                        super.onLocationResolved(latitude, longitude);
                        // A point outside the selected city's origin bounds is rejected. The field
                        // is cleared, but the coordinates keep their previous values; validateForm
                        // then stops on the empty text before it checks them.
                        if (SharedPrefs.getSelectedCity().getOriginBounds().contains(new LatLng(latitude, longitude))) {
                            toLatitude = latitude;
                            toLongitude = longitude;
                        } else {
                            toPlaceView.setText("");
                            AppUtils.getInstance().showErrorToast("Select a locality within the city.", getActivity(), 112);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });

        fromPlaceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                homeActivity.hideKeyboard();
                NBAutoCompletePrediction item = (NBAutoCompletePrediction) parent.getItemAtPosition(position);
                AppController.getInstance().placeId = item.getPlaceId();
                fromPlaceView.setSelection(0);

                AppUtils.resolvePlaceLatLng(item, new AppUtils.LocationCallback() {
                    @Override
                    public void onLocationResolved(double latitude, double longitude) {
                        super.onLocationResolved(latitude, longitude);
                        if (SharedPrefs.getSelectedCity().getOriginBounds().contains(new LatLng(latitude, longitude))) {
                            fromLatitude = latitude;
                            fromLongitude = longitude;
                        } else {
                            // For the source field the clearing and the toast are posted to the UI
                            // thread through the activity.
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fromPlaceView.setText("");
                                    AppUtils.getInstance().showErrorToast("Select a locality within the city.", getActivity(), 112);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });

        fromPlaceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text. Clearing the field through
                // the icon fires this watcher again and hides the icon.
                fromIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Typing removes any error that validateForm left on the field.
                fromPlaceView.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        toPlaceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                toIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                toPlaceView.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Looked up through getView, which is set by this point because the method runs from
        // onViewCreated.
        getView().findViewById(R.id.tv_reach_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only records an analytics event; the click does nothing else here.
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ReachUsSelectFloor");
            }
        });

        fromIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the coordinates along with the text, so validateForm treats the source as
                // unset rather than keeping the old point.
                fromPlaceView.setText("");
                fromLatitude = 0;
                fromLongitude = 0;
            }
        });

        toIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPlaceView.setText("");
                toLatitude = 0;
                toLongitude = 0;
            }
        });
    }

    /**
     * Saves the chosen city to shared preferences, where the location callbacks read it back for
     * their bounds check.
     */
    private AdapterView.OnItemSelectedListener cityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first callback comes from setting up the spinner, not from the user
            if (!initialCitySelection) {
                // A real city change persists the new city and clears both places and their
                // coordinates, since the old localities would fall outside the new city's bounds.
                SharedPrefs.saveSelectedCity(SharedPrefs.getSupportedCityByName(parent.getSelectedItem().toString()));
                fromPlaceView.setText("");
                toPlaceView.setText("");
                // Zero on all four values marks both places as unset, the same state the clear
                // icons produce.
                fromLatitude = fromLongitude = toLatitude = toLongitude = 0;

                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "CityToggle");
            }
            initialCitySelection = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Checks the fields in screen order: source text, source coordinates, source floor, then the
     * same three for the destination. It stops at the first failure, putting the error on that
     * field and focusing it, and returns true only when all six pass. The floor checks reject only
     * empty text and look at nothing else.
     */
    public boolean validateForm() {

        if (fromPlaceView.getText().toString().trim().isEmpty()) {
            fromPlaceView.setError("Source location cannot be empty");
            fromPlaceView.requestFocus();
            return false;
        }
        if (fromLatitude == 0 && fromLongitude == 0) {
            fromPlaceView.setError("Invalid location");
            fromPlaceView.requestFocus();
            return false;
        }

        if (fromFloorInput.getText().toString().isEmpty()) {
            fromFloorInput.setError("Enter valid floor for pickup location");
            fromFloorInput.requestFocus();
            return false;
        }

        if (toPlaceView.getText().toString().trim().isEmpty()) {
            toPlaceView.setError("Destination location cannot be empty");
            toPlaceView.requestFocus();
            return false;
        }
        if (toLatitude == 0 && toLongitude == 0) {
            toPlaceView.setError("Invalid location");
            toPlaceView.requestFocus();
            return false;
        }
        if (toFloorInput.getText().toString().isEmpty()) {
            toFloorInput.setError("Enter valid floor for delivery location");
            toFloorInput.requestFocus();
            return false;
        }

        return true;
    }

    /* Overrides
    ================================================================================ */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_packers_movers_get_quotes_1, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restoring here instead of in onViewCreated lets saved data win over the values copied
        // from the activity.
        restoreSavedQuote();
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        super.onViewCreated(mainView, savedInstanceState);

        // Outside HomeActivity the fragment removes itself and stops here.
        if (getActivity() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getActivity();
        } else {
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().remove(ZallaNexQuoteFragment.this).commit();
            return;
        }
        // The order matters: the views must be bound before populateFields fills them and before
        // setUpListeners attaches to them.
        showNextButton();
        bindViews(mainView);
        populateFields();
        setUpListeners();
    }

    /* Public methods
    ================================================================================ */
    public boolean getActive() {
        return active;
    }

    /**
     * Writes every quote field as a string and does nothing when params is null. The lift flags
     * are written as "true" or "false", the form restoreSavedQuote checks for.
     */
    public void putQuoteParams(Map<String, String> params) {
        if (params != null) {
            // An unregistered user gets the text "false" in place of email, name and phone.
            params.put("userEmail", AppController.getInstance().isRegistered ? SharedPrefs.getUserEmail() : "false");
            params.put("userName", AppController.getInstance().isRegistered ? SharedPrefs.getUserName() : "false");
            params.put("userPhone", AppController.getInstance().isRegistered ? SharedPrefs.getUserMobile() : "false");
            // The city key comes from this fragment's spinner and is upper-cased before sending.
            params.put("city", City.getKeyForCity(citySpinner.getSelectedItem().toString()).toUpperCase());
            params.put("fromLift", fromLiftCheckBox.isChecked() ? "true" : "false");
            params.put("fromFloor", fromFloorInput.getText().toString());
            params.put("toLift", toLiftCheckBox.isChecked() ? "true" : "false");
            params.put("toFloor", toFloorInput.getText().toString());
            // String.valueOf writes an unset coordinate as "0.0", which Double.parseDouble in
            // restoreSavedQuote reads back as zero.
            params.put("fromLatitude", String.valueOf(fromLatitude));
            params.put("fromLongitude", String.valueOf(fromLongitude));
            params.put("toLatitude", String.valueOf(toLatitude));
            params.put("toLongitude", String.valueOf(toLongitude));
            params.put("fromPlace", fromPlaceView.getText().toString());
            params.put("toPlace", toPlaceView.getText().toString());
        }
    }

    /**
     * Making the fragment active also shows the shared Next button again; making it inactive only
     * clears the flag.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            showNextButton();
        }
    }
}
