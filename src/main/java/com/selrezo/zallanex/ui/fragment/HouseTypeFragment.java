/*
 * Lets the user pick a house size with a radio group, then a lite or heavy sub-option shown as
 * checkboxes in a size-specific layout that is inflated into a shared container. Every checkbox
 * listener writes the id of the checked box into selectedCheckboxId, or 0 when it is unchecked.
 * validateSelection and putHouseType read that id together with the checked radio id to produce
 * the "houseType" value for a quote map. onViewCreated binds views, attaches listeners and shows
 * the RK options. onStart then restores an earlier choice from HomeActivity, so the host's booking
 * state must be filled before the fragment starts.
 */
package com.selrezo.zallanex.ui.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.FlowLayout;

import java.util.Map;

public class HouseTypeFragment extends Fragment {

    /**
     * Simple class name, which can serve as a tag for logging or fragment transactions.
     */
    public final static String TAG = HouseTypeFragment.class.getSimpleName();
    private HomeActivity homeActivity;
    /**
     * Only isHomeFlow reads this flag; the setter also shows the host's Next button when it is set
     * to true.
     */
    private boolean homeFlow;

    private RadioGroup flatTypeGroup;
    private FrameLayout flatTypeContainer;
    private RadioButton rk1Button, bhk1Button, bhk2Button, bhk3Button;
    private ImageView closeButton;
    private Button lessSpaceButton, moreSpaceButton;

    /**
     * Id of the sub-option checkbox that is checked now, or 0 when none is, which
     * validateSelection treats as an incomplete choice. Each show method overwrites it when it
     * checks its default box.
     */
    private int selectedCheckboxId = 0;

    /**
     * A null type makes showBhk1Options check the lite box.
     */
    private void showBhk1Default() {
        showBhk1Options(null);
    }

    /**
     * Replaces the container's content with a new 1-size layout, wires the lite and heavy boxes so
     * that at most one is checked, and then checks the box for bhkType, or lite when bhkType is
     * null.
     */
    private void showBhk1Options(HouseType bhkType) {
        // Clearing first keeps only one options layout in the container, so the findViewById calls
        // below resolve inside the new layout only.
        flatTypeContainer.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pnm_1bhk_options, flatTypeContainer, false);
        flatTypeContainer.addView(view);

        FlowLayout liteAmenities = (FlowLayout) view.findViewById(R.id.fl_1_bhk_lite);
        TextView tvLite = (TextView) view.findViewById(R.id.tv_toggle_amenities_1_bhk_lite);
        FlowLayout heavyAmenities = (FlowLayout) view.findViewById(R.id.fl_1_bhk_heavy);
        TextView tvHeavy = (TextView) view.findViewById(R.id.tv_toggle_amenities_1_bhk_heavy);
        CheckBox cbLite = (CheckBox) view.findViewById(R.id.cb_1bhk_lite);
        CheckBox cbHeavy = (CheckBox) view.findViewById(R.id.cb_1bhk_heavy);
        LinearLayout vehicleLite = (LinearLayout) view.findViewById(R.id.ll_1bhk_lite_info);
        LinearLayout vehicleHeavy = (LinearLayout) view.findViewById(R.id.ll_1bhk_heavy_info);
        final TextView liteNote = (TextView) view.findViewById(R.id.tv_lite_notes);
        final TextView heavyNote = (TextView) view.findViewById(R.id.tv_heavy_notes);

        // Notes start hidden; each checkbox listener shows its own note only while that box is
        // checked.
        liteNote.setVisibility(View.GONE);
        heavyNote.setVisibility(View.GONE);

        setupAmenitiesToggle(liteAmenities, tvLite);
        setupAmenitiesToggle(heavyAmenities, tvHeavy);

        // Order matters here. cbHeavy.setChecked(false) fires the heavy listener with false when
        // heavy was checked, which sets the id to 0, and only after that is the lite id written.
        // Trace: heavy checked, user taps lite, the heavy listener stores 0 and hides its note,
        // then this listener stores cbLite's id.
        cbLite.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbHeavy.setChecked(false);
                    selectedCheckboxId = cbLite.getId();
                    liteNote.setVisibility(View.VISIBLE);
                } else {
                    selectedCheckboxId = 0;
                    liteNote.setVisibility(View.GONE);
                }
                // The event is recorded on every change, including programmatic ones and the
                // cascaded uncheck of the other box.
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ToggleLight");
            }
        });

        cbHeavy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbLite.setChecked(false);
                    selectedCheckboxId = cbHeavy.getId();
                    heavyNote.setVisibility(View.VISIBLE);
                } else {
                    selectedCheckboxId = 0;
                    heavyNote.setVisibility(View.GONE);
                }
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ToggleHeavy");
            }
        });
        // Tapping the info row opens the vehicle popup for the vehicle linked to that house type.
        vehicleLite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDetails(HouseType.BHK1_LITE.vehicleType, view);
            }
        });

        vehicleHeavy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDetails(HouseType.BHK1_HEAVY.vehicleType, view);
            }
        });

        // A non-null type that is neither 1-size value leaves both boxes unchecked and does not
        // touch selectedCheckboxId.
        if (bhkType != null) {
            if (bhkType == HouseType.BHK1_LITE) {
                cbLite.setChecked(true);
            } else if (bhkType == HouseType.BHK1_HEAVY) {
                cbHeavy.setChecked(true);
            }
        } else {
            cbLite.setChecked(true);
            // setChecked fires the listener only when the state actually changes, so the id is
            // also set directly in case the box was already checked.
            selectedCheckboxId = cbLite.getId();
        }
    }

    private void showRkDefault() {
        showRkOptions(null);
    }

    /**
     * Same pattern as the 1-size options, but with a single checkbox and no exclusion logic.
     */
    private void showRkOptions(HouseType rkType) {
        flatTypeContainer.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pnm_1rk_options, flatTypeContainer, false);
        flatTypeContainer.addView(view);

        FlowLayout rkAmenities = (FlowLayout) view.findViewById(R.id.fl_1_rk);
        TextView tvToggle = (TextView) view.findViewById(R.id.tv_toggle_amenities_1_rk);
        CheckBox cbOption = (CheckBox) view.findViewById(R.id.cb_1rk);
        LinearLayout vehicleLayout = (LinearLayout) view.findViewById(R.id.ll_1rk_info);
        final TextView notes = (TextView) view.findViewById(R.id.tv_notes);

        setupAmenitiesToggle(rkAmenities, tvToggle);

        cbOption.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedCheckboxId = cbOption.getId();
                    notes.setVisibility(View.VISIBLE);
                } else {
                    selectedCheckboxId = 0;
                    notes.setVisibility(View.GONE);
                }
            }
        });

        vehicleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDetails(HouseType.RK1.vehicleType, view);
            }
        });

        // Whatever rkType is, the next two lines leave the box checked and selectedCheckboxId
        // holding its id.
        if (rkType != null && rkType == HouseType.RK1) {
            cbOption.setChecked(true);
        }
        cbOption.setChecked(true);
        selectedCheckboxId = cbOption.getId();
    }

    private void showBhk2Default() {
        showBhk2Options(null);
    }

    /**
     * Mirrors showBhk1Options with the 2-size layout and ids, including the uncheck-then-assign
     * order in both listeners.
     */
    private void showBhk2Options(HouseType bhkType) {
        flatTypeContainer.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pnm_2bhk_options, flatTypeContainer, false);
        flatTypeContainer.addView(view);

        FlowLayout liteAmenities = (FlowLayout) view.findViewById(R.id.fl_2_bhk_lite);
        FlowLayout heavyAmenities = (FlowLayout) view.findViewById(R.id.fl_2_bhk_heavy);
        TextView liteToggle = (TextView) view.findViewById(R.id.tv_toggle_amenities_2_bhk_lite);
        TextView heavyToggle = (TextView) view.findViewById(R.id.tv_toggle_amenities_2_bhk_heavy);
        CheckBox cbLite = (CheckBox) view.findViewById(R.id.cb_2bhk_lite);
        CheckBox cbHeavy = (CheckBox) view.findViewById(R.id.cb_2bhk_heavy);
        LinearLayout vehicleLite = (LinearLayout) view.findViewById(R.id.ll_2bhk_lite_info);
        LinearLayout vehicleHeavy = (LinearLayout) view.findViewById(R.id.ll_2bhk_heavy_info);
        final TextView liteNote = (TextView) view.findViewById(R.id.tv_lite_notes);
        final TextView heavyNote = (TextView) view.findViewById(R.id.tv_heavy_notes);

        liteNote.setVisibility(View.GONE);
        heavyNote.setVisibility(View.GONE);

        setupAmenitiesToggle(liteAmenities, liteToggle);
        setupAmenitiesToggle(heavyAmenities, heavyToggle);

        // The same exclusion as for the 1-size boxes: the other box is unchecked before the id is
        // written, so the id of the box just checked wins.
        cbLite.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbHeavy.setChecked(false);
                    selectedCheckboxId = cbLite.getId();
                    liteNote.setVisibility(View.VISIBLE);
                } else {
                    selectedCheckboxId = 0;
                    liteNote.setVisibility(View.GONE);
                }
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ToggleLight");
            }
        });

        cbHeavy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbLite.setChecked(false);
                    selectedCheckboxId = cbHeavy.getId();
                    heavyNote.setVisibility(View.VISIBLE);
                } else {
                    selectedCheckboxId = 0;
                    heavyNote.setVisibility(View.GONE);
                }
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ToggleHeavy");
            }
        });

        vehicleLite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDetails(HouseType.BHK2_LITE.vehicleType, view);
            }
        });

        vehicleHeavy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDetails(HouseType.BHK2_HEAVY.vehicleType, view);
            }
        });

        // A non-null type that is neither 2-size value leaves both boxes unchecked and
        // selectedCheckboxId untouched.
        if (bhkType != null) {
            if (bhkType == HouseType.BHK2_LITE) {
                cbLite.setChecked(true);
            } else if (bhkType == HouseType.BHK2_HEAVY) {
                cbHeavy.setChecked(true);
            }
        } else {
            cbLite.setChecked(true);
            selectedCheckboxId = cbLite.getId();
        }
    }

    private void showBhk3Default() {
        showBhk3Options(null);
    }

    /**
     * Single-checkbox layout for the largest size, handled like the RK options.
     */
    private void showBhk3Options(HouseType bhkType) {
        flatTypeContainer.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pnm_3bhk_options, flatTypeContainer, false);
        flatTypeContainer.addView(view);

        FlowLayout amenities = (FlowLayout) view.findViewById(R.id.fl_3_bhk);
        TextView amenitiesToggle = (TextView) view.findViewById(R.id.tv_toggle_amenities_3_bhk);
        CheckBox cb3Option = (CheckBox) view.findViewById(R.id.cb_3bhk);
        LinearLayout vehicleInfo = (LinearLayout) view.findViewById(R.id.ll_3bhk_info);
        final TextView notes = (TextView) view.findViewById(R.id.tv_notes);

        setupAmenitiesToggle(amenities, amenitiesToggle);

        cb3Option.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedCheckboxId = cb3Option.getId();
                    notes.setVisibility(View.VISIBLE);
                } else {
                    selectedCheckboxId = 0;
                    notes.setVisibility(View.GONE);
                }
            }
        });

        vehicleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDetails(HouseType.BHK3.vehicleType, view);
            }
        });

        // Whatever bhkType is, the box ends checked and its id is stored.
        if (bhkType != null && bhkType == HouseType.BHK3) {
            cb3Option.setChecked(true);
        }
        cb3Option.setChecked(true);
        selectedCheckboxId = cb3Option.getId();
    }

    /**
     * Sets the expand label from the number of amenity items cut off by the two-row limit, and
     * hides the label when nothing is cut off.
     */
    private void updateMoreItemsLabel(FlowLayout amenitiesFlowText, TextView toggleTextView) {
        // limits the layout to two rows and returns how many items were hidden
        int hidden = amenitiesFlowText.applyMaxRows(2);
        int visibility = View.GONE;
        if (hidden > 0) {
            visibility = View.VISIBLE;
            // For example, 5 hidden items give "+ 5 more items" and 1 gives "+ 1 more item". This
            // text never contains "less", so the next tap expands the list.
            String text = "+ " + hidden + " more " + (hidden == 1 ? "item" : "items");
            toggleTextView.setText(text);
        }
        toggleTextView.setVisibility(visibility);
    }

    /**
     * Does nothing until onViewCreated has set homeActivity, so an early setHomeFlow(true) has no
     * visible effect.
     */
    private void showHomeNextButton() {
        if (homeActivity != null) {
            homeActivity.nextButton.setVisibility(View.VISIBLE);
            homeActivity.nextButton.setText("Next");
            homeActivity.payLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All handlers act on views bound by bindViews, so this method must run after it.
     */
    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeActivity.closeFragmentsAndReset();
            }
        });
        // Each size swaps in its default options and adjusts the step buttons to the ends of the
        // size ladder: at the smallest size "less" is hidden, and at the largest "more" is hidden.
        flatTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each branch also requires that button to be checked, so a checkedId of -1
                // matches no branch and only the event is recorded.
                if (checkedId == rk1Button.getId() && rk1Button.isChecked()) {
                    showRkDefault();
                    lessSpaceButton.setVisibility(View.GONE);
                    moreSpaceButton.setVisibility(View.VISIBLE);
                } else if (checkedId == bhk1Button.getId() && bhk1Button.isChecked()) {
                    showBhk1Default();
                    lessSpaceButton.setVisibility(View.VISIBLE);
                    moreSpaceButton.setVisibility(View.VISIBLE);
                } else if (checkedId == bhk2Button.getId() && bhk2Button.isChecked()) {
                    showBhk2Default();
                    lessSpaceButton.setVisibility(View.VISIBLE);
                    moreSpaceButton.setVisibility(View.VISIBLE);
                } else if (checkedId == bhk3Button.getId() && bhk3Button.isChecked()) {
                    showBhk3Default();
                    lessSpaceButton.setVisibility(View.VISIBLE);
                    moreSpaceButton.setVisibility(View.GONE);
                }
                // Recorded for every change, including checks made by preselectHouseType and by
                // the less and more buttons.
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ToggleBHK");

            }
        });

        // Moves one size down by checking the next radio, which fires the group listener above and
        // so inflates that size's default options. For example, 3 becomes 2 with lite checked. At
        // the smallest size no case matches, and only the event is logged.
        lessSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (flatTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_3bhk:
                        flatTypeGroup.check(R.id.rb_2bhk);
                        break;
                    case R.id.rb_2bhk:
                        flatTypeGroup.check(R.id.rb_1bhk);
                        break;
                    case R.id.rb_1bhk:
                        flatTypeGroup.check(R.id.rb_1rk);
                        break;
                }
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "NeedLessSpace");
            }
        });

        // Moves one size up in the same way; at the largest size nothing changes apart from the
        // event.
        moreSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (flatTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_1rk:
                        flatTypeGroup.check(R.id.rb_1bhk);
                        break;
                    case R.id.rb_1bhk:
                        flatTypeGroup.check(R.id.rb_2bhk);
                        break;
                    case R.id.rb_2bhk:
                        flatTypeGroup.check(R.id.rb_3bhk);
                        break;
                }
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "NeedMoreSpace");
            }
        });

    }

    /**
     * Collapses an amenity list to two rows and makes the underlined label switch between
     * collapsed and expanded.
     */
    private void setupAmenitiesToggle(final FlowLayout amenities, final TextView toggle) {
        toggle.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The first count is posted to the UI thread's queue so that it runs after the newly added
        // layout has been attached.
        amenities.post(new Runnable() {
            @Override
            public void run() {
                updateMoreItemsLabel(amenities, toggle);
            }
        });
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text carries the state: text containing "less" means the list is
                // expanded, so a tap collapses it and restores the "+ n more" text. Any other text
                // means collapsed, so a tap expands it.
                if (toggle.getText().toString().contains("less")) {
                    updateMoreItemsLabel(amenities, toggle);
                } else {
                    // -1 removes the row limit and shows every item
                    amenities.applyMaxRows(-1);
                    toggle.setText("Show less");
                }
            }
        });
    }

    /**
     * Shows a full-width popup under the tapped row with the vehicle picture. The local drawable
     * appears at once, and Glide then replaces it with the image at the vehicle's url.
     */
    private void showVehicleDetails(VehicleType vehicleType, View anchor) {
        AppUtils.getInstance().recordSimpleEvent("ZallaNex", "VehicleDetails-Show");
        // Inflated with a null parent because the popup window, not a view in this hierarchy,
        // hosts it.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pnm_vehicle, null);
        ImageView vehicleImage = (ImageView) popupView.findViewById(R.id.img_vehicle);
        vehicleImage.setImageResource(vehicleType.imageId);

        // The same drawable acts as the placeholder, so the image does not blank while the remote
        // picture loads.
        RequestOptions options = new RequestOptions()
                .placeholder(vehicleType.imageId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(popupView);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside touchability, a touch
        // outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is the width of the whole display, not of the fragment's container.
        popupWindow.setWidth(Resources.getSystem().getDisplayMetrics().widthPixels);
        popupWindow.showAsDropDown(anchor);
        Glide.with(getActivity()).load(vehicleType.url).apply(options).into(vehicleImage);


    }

    /**
     * Caches the views that the listeners and show methods use. It must run before setListeners or
     * any show method.
     */
    private void bindViews(View view) {
        flatTypeGroup = (RadioGroup) view.findViewById(R.id.rg_flat_type);
        rk1Button = (RadioButton) view.findViewById(R.id.rb_1rk);
        bhk1Button = (RadioButton) view.findViewById(R.id.rb_1bhk);
        bhk2Button = (RadioButton) view.findViewById(R.id.rb_2bhk);
        bhk3Button = (RadioButton) view.findViewById(R.id.rb_3bhk);
        closeButton = (ImageView) view.findViewById(R.id.img_close);
        lessSpaceButton = (Button) view.findViewById(R.id.btn_less_space);
        moreSpaceButton = (Button) view.findViewById(R.id.btn_more_space);
        flatTypeContainer = (FrameLayout) view.findViewById(R.id.fl_flat_type_container);
    }

    /**
     * Checking a radio button here fires the group listener, which inflates that type's default
     * options, so the radio is checked first and the restored options then replace them.
     */
    private void preselectHouseType() {
        // The restore checks the radio first, which inflates the defaults through the group
        // listener, and then calls the matching show method with the stored type so the right
        // sub-option replaces the defaults. A null or unknown value matches no branch, because
        // equalsIgnoreCase returns false, and the RK defaults remain.
        if (homeActivity != null) {
            // step 2 restores the last booking's house type, step 3 the current quote params
            if (homeActivity.bookingStep == 2) {
                // An empty map is skipped, so no lookup is made.
                if (homeActivity.lastBookingData != null && homeActivity.lastBookingData.size() > 0) {
                    String houseType = homeActivity.lastBookingData.get("houseType");
                    // Values are compared without regard to case, so "bhk2_5" still restores the 2
                    // radio with heavy checked.
                    if (HouseType.RK1.value.equalsIgnoreCase(houseType)) {
                        rk1Button.setChecked(true);
                        showRkOptions(HouseType.RK1);
                    } else if (HouseType.BHK1_LITE.value.equalsIgnoreCase(houseType)) {
                        bhk1Button.setChecked(true);
                        showBhk1Options(HouseType.BHK1_LITE);
                    } else if (HouseType.BHK1_HEAVY.value.equalsIgnoreCase(houseType)) {
                        bhk1Button.setChecked(true);
                        showBhk1Options(HouseType.BHK1_HEAVY);
                    } else if (HouseType.BHK2_LITE.value.equalsIgnoreCase(houseType)) {
                        bhk2Button.setChecked(true);
                        showBhk2Options(HouseType.BHK2_LITE);
                    } else if (HouseType.BHK2_HEAVY.value.equalsIgnoreCase(houseType)) {
                        bhk2Button.setChecked(true);
                        showBhk2Options(HouseType.BHK2_HEAVY);
                    } else if (HouseType.BHK3.value.equalsIgnoreCase(houseType)) {
                        bhk3Button.setChecked(true);
                        showBhk3Options(HouseType.BHK3);
                    }
                }
            } else if (homeActivity.bookingStep == 3) {
                // getQuoteParams is called up to three times here, and each call is expected to
                // return the same map.
                if (homeActivity.getQuoteParams() != null && homeActivity.getQuoteParams().size() > 0) {
                    String houseType = homeActivity.getQuoteParams().get("houseType");
                    if (HouseType.RK1.value.equalsIgnoreCase(houseType)) {
                        rk1Button.setChecked(true);
                        showRkOptions(HouseType.RK1);
                    } else if (HouseType.BHK1_LITE.value.equalsIgnoreCase(houseType) || HouseType.BHK1_HEAVY.value.equalsIgnoreCase(houseType)) {
                        bhk1Button.setChecked(true);
                        // Picks lite or heavy for the restored 1-size choice from the same value
                        // that matched the branch.
                        showBhk1Options(HouseType.BHK1_LITE.value.equalsIgnoreCase(houseType) ? HouseType.BHK1_LITE : HouseType.BHK1_HEAVY);
                    } else if (HouseType.BHK2_LITE.value.equalsIgnoreCase(houseType) || HouseType.BHK2_HEAVY.value.equalsIgnoreCase(houseType)) {
                        bhk2Button.setChecked(true);
                        showBhk2Options(HouseType.BHK2_LITE.value.equalsIgnoreCase(houseType) ? HouseType.BHK2_LITE : HouseType.BHK2_HEAVY);
                    } else if (HouseType.BHK3.value.equalsIgnoreCase(houseType)) {
                        bhk3Button.setChecked(true);
                        showBhk3Options(HouseType.BHK3);
                    }

                }
            }
        }
    }

    /**
     * Only inflates the layout; view binding and listener setup wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_packers_movers_get_quotes_2, viewGroup, false);
    }

    /**
     * onStart runs each time the fragment becomes visible again, so the stored house type is
     * reapplied on every start, over any change the user made in between.
     */
    @Override
    public void onStart() {
        super.onStart();
        preselectHouseType();
    }

    /**
     * When the host is not HomeActivity the fragment removes itself and homeActivity stays null.
     * The setup below still runs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getActivity();
        } else {
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        // Called once homeActivity may be set, so the Next button shows whenever the host is
        // HomeActivity.
        showHomeNextButton();

        bindViews(view);
        setListeners();
        // Fills the container with the RK options before any radio has fired the group listener.
        showRkDefault();
    }

    public boolean isHomeFlow() {
        return homeFlow;
    }

    /**
     * Setting true shows the Next button right away if the host is already attached; false only
     * stores the flag.
     */
    public void setHomeFlow(boolean home) {
        this.homeFlow = home;
        if (home) {
            showHomeNextButton();
        }
    }

    /**
     * Needs both a checked radio (RadioGroup reports -1 when none is) and a non-zero
     * selectedCheckboxId. For example, 2 checked with both boxes cleared fails the second test and
     * shows the same message.
     */
    public boolean validateSelection() {
        int houseTypeSelected = flatTypeGroup.getCheckedRadioButtonId();
        if (houseTypeSelected == -1) {
            AppUtils.getInstance().showErrorToast("Please select house type", getActivity(), 112);
            return false;
        }
        if (selectedCheckboxId == 0) {
            AppUtils.getInstance().showErrorToast("Please select house type", getActivity(), 112);
            return false;
        }
        return true;
    }

    /**
     * Writes the chosen type's value under "houseType". A null map, or a checked radio whose
     * sub-option box does not match, leaves the map unchanged. For example, the 2 radio with
     * cb_2bhk_heavy stored gives "BHK2_5".
     */
    public void putHouseType(Map<String, String> quoteParams) {
        if (quoteParams != null) {
            HouseType houseType = null;
            // RK and the largest size have one option each, so selectedCheckboxId is not consulted
            // for them.
            if (flatTypeGroup.getCheckedRadioButtonId() == R.id.rb_1rk) {
                houseType = HouseType.RK1;
            } else if (flatTypeGroup.getCheckedRadioButtonId() == R.id.rb_1bhk) {
                if (selectedCheckboxId == R.id.cb_1bhk_lite) {
                    houseType = HouseType.BHK1_LITE;
                } else if (selectedCheckboxId == R.id.cb_1bhk_heavy) {
                    houseType = HouseType.BHK1_HEAVY;
                } else {
                    // Returning here keeps an id left over from another layout from producing the
                    // wrong type.
                    return;
                }
            } else if (flatTypeGroup.getCheckedRadioButtonId() == R.id.rb_2bhk) {
                if (selectedCheckboxId == R.id.cb_2bhk_lite) {
                    houseType = HouseType.BHK2_LITE;
                } else if (selectedCheckboxId == R.id.cb_2bhk_heavy) {
                    houseType = HouseType.BHK2_HEAVY;
                } else {
                    return;
                }
            } else if (flatTypeGroup.getCheckedRadioButtonId() == R.id.rb_3bhk) {
                houseType = HouseType.BHK3;
            } else {
                return;
            }

            quoteParams.put("houseType", houseType.value);
        }
    }

    /**
     * Vehicles offered per house size. The constructor takes value before displayName, the reverse
     * of the field order, and every constant uses the same local drawable.
     */
    public enum VehicleType {
        TATA_ACE("TATA ACE", "TATA ACE", R.drawable.pnm_pack_load, "https://www.movers-app.example/static/img/zallaNexNew/tataace@3x.png"),
        SUPER_TATA_ACE("SUPER_ACE", "SUPER ACE", R.drawable.pnm_pack_load, "https://www.movers-app.example/static/img/zallaNexNew/super@3x.png"),
        BOLERO("BOLERO", "BOLERO", R.drawable.pnm_pack_load, "https://www.movers-app.example/static/img/zallaNexNew/tata_407@3x.jpg"),
        CANTER_14ft("CANTER_14FT", "CANTER 14ft", R.drawable.pnm_pack_load, "https://www.movers-app.example/static/img/zallaNexNew/canter_14@3x.png"),
        CANTER_17FT("CANTER_17FT", "CANTER 17FT", R.drawable.pnm_pack_load, "https://www.movers-app.example/static/img/zallaNexNew/canter_17@3x.png"),
        CANTER_19FT("CANTER_19FT", "CANTER 19FT", R.drawable.pnm_pack_load, "https://www.movers-app.example/static/img/zallaNexNew/canter_19@3x.jpg");

        public final String displayName, value, url;
        /**
         * Package-private; it is read only by showVehicleDetails, as the first image and the
         * placeholder.
         */
        final int imageId;

        VehicleType(String value, String displayName, int imageId, String url) {
            this.displayName = displayName;
            this.value = value;
            this.imageId = imageId;
            this.url = url;
        }
    }

    /**
     * Each house size holds the key written to quote params under "houseType", a label and its
     * vehicle. preselectHouseType compares keys without regard to case.
     */
    public enum HouseType {
        RK1("RK1", "1 RK", VehicleType.TATA_ACE),
        BHK1_LITE("BHK1", "1 BHK lite", VehicleType.SUPER_TATA_ACE),
        BHK1_HEAVY("BHK1_5", "1 BHK heavy", VehicleType.BOLERO),
        BHK2_LITE("BHK2", "2 BHK lite", VehicleType.CANTER_14ft),
        BHK2_HEAVY("BHK2_5", "2 BHK heavy", VehicleType.CANTER_17FT),
        BHK3("BHK3", "3 BHK", VehicleType.CANTER_19FT);

        public final String displayName;
        public final String value;
        public final VehicleType vehicleType;

        HouseType(String value, String displayName, VehicleType vehicleType) {
            this.displayName = displayName;
            this.value = value;
            this.vehicleType = vehicleType;
        }

        /**
         * Finds the constant whose key equals the given string exactly, case-sensitive, by
         * scanning every constant. It returns null when none matches, including when the key is
         * null.
         */
        @Nullable
        public static HouseType findByKey(String key) {
            try {
                for (HouseType h : values()) {
                    if (h.value.equals(key)) {
                        return h;
                    }
                }
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }
            return null;
        }

    }
}
