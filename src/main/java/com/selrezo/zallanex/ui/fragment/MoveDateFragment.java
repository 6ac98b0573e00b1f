/*
 * Lets the user pick a moving date on a Caldroid calendar placed inside this fragment, with a
 * platform CalendarView alongside it. Days from the 6th to the 24th that fall on a weekday are
 * tinted, and the offer panel changes depending on whether the chosen day qualifies. The chosen
 * day lives in selectedDate, which both calendar listeners, applyMovementDate and putMovementDate
 * share. onViewCreated binds the views and builds Caldroid before onStart runs, because onStart
 * restores a saved date from the host activity onto that calendar. putMovementDate writes the
 * choice back as yyyy-MM-dd.
 */
package com.selrezo.zallanex.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MoveDateFragment extends Fragment {
    public static final String TAG = MoveDateFragment.class.getSimpleName();
    /**
     * Taken when the fragment object is built and read as "today" by bindViews and setupCaldroid;
     * it is not refreshed later.
     */
    private Calendar calendar = Calendar.getInstance();

    private HomeActivity activity;
    private ImageView closeImage;
    private LinearLayout weekendCouponLayout;
    private LinearLayout offerLayout;
    private CalendarView calendarView;
    private TextView selectedDateText;
    private ImageView checkImage;
    private TextView offerText;
    /**
     * The one chosen day, shared by both listeners, applyMovementDate, updateOfferState's label
     * and putMovementDate; each handler restyles the old value before replacing it.
     */
    private Date selectedDate;
    /**
     * Only stored by setMovingCostVisible and read back by getMovingCostVisible; nothing else in
     * the class reads it.
     */
    private boolean movingCostVisible;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private CaldroidFragment caldroidFragment;
    /**
     * Tint for eligible days, given back to a day when it stops being the selection.
     */
    private ColorDrawable selectedBackground = new ColorDrawable(Color.parseColor("#FFEFD9"));
    /**
     * Tint for the current selection, drawn over the eligible tint.
     */
    private ColorDrawable highlightBackground = new ColorDrawable(Color.parseColor("#008387"));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_packers_movers_get_quotes_3, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyMovementDate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a HomeActivity can host this screen. Otherwise the fragment is removed and stops
        // here, and activity stays null, which onStart's null check depends on.
        if (getActivity() instanceof HomeActivity) {
            activity = (HomeActivity) getActivity();
        } else {
            getFragmentManager().popBackStack();
            getFragmentManager().beginTransaction().remove(this).commit();
            return;
        }
        // Runs after activity is set, since showGetMovingCost does nothing while activity is null.
        showGetMovingCost();
        bindViews(view);
        setListeners();
        // Caldroid is created here, before onStart, because applyMovementDate uses
        // caldroidFragment.
        setupCaldroid();
    }

    public boolean canGoBack() {
        return true;
    }

    /**
     * Eligible means day of month 6 to 24 inclusive and not a Saturday or Sunday. E.g. a Wednesday
     * the 10th passes, the 25th fails on its day, and a Saturday the 12th fails on its weekday.
     */
    private boolean isEligibleDate(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH) >= 6 && cal.get(Calendar.DAY_OF_MONTH) <= 24
                && !(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }

    private void bindViews(View view) {
        closeImage = view.findViewById(R.id.img_close);
        weekendCouponLayout = view.findViewById(R.id.ll_weekend_coupon);
        offerLayout = view.findViewById(R.id.ll_offer);
        calendarView = view.findViewById(R.id.calendar_view_1);
        selectedDateText = view.findViewById(R.id.tv_selected_date);
        checkImage = view.findViewById(R.id.img_check);
        offerText = view.findViewById(R.id.tv_offer_text);
        // Starts the platform calendar on today and makes today the selection before the offer
        // panel is drawn.
        calendarView.setDate(calendar.getTimeInMillis());
        selectedDate = calendar.getTime();
        // updateOfferState reads selectedDate for its label, so the field is set on the line above
        // first.
        updateOfferState(calendar);
        for (int i = 0; i < calendarView.getChildCount(); i++) {
            View child = calendarView.getChildAt(i);
        }
        calendarView.setShowWeekNumber(true);
    }

    /**
     * Restores a date saved earlier in the booking flow: step 2 reads it from lastBookingData,
     * step 3 from getQuoteParams, both under "movementDate" in the yyyy-MM-dd form putMovementDate
     * writes. Any other step, or an empty or null map, leaves today selected.
     */
    private void applyMovementDate() {
        if (activity != null) {
            if (activity.bookingStep == 2 && activity.lastBookingData != null && activity.lastBookingData.size() > 0) {
                String quoteDate = activity.lastBookingData.get("movementDate");
                // A failure is logged and the rest of the block skipped, so selectedDate and the
                // offer panel keep the previous day.
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = formatter.parse(quoteDate);
                    calendarView.setDate(date.getTime());
                    // The previous day loses its highlight, then gets the eligible tint back only
                    // if it qualifies, so just one day stays highlighted.
                    caldroidFragment.clearBackgroundDrawableForDate(selectedDate);
                    caldroidFragment.clearTextColorForDate(selectedDate);
                    Calendar tempCalender = Calendar.getInstance();
                    tempCalender.setTime(selectedDate);
                    if (isEligibleDate(tempCalender)) {
                        caldroidFragment.setBackgroundDrawableForDate(selectedBackground, selectedDate);
                        caldroidFragment.setTextColorForDate(R.color.color_464646, selectedDate);
                    }
                    caldroidFragment.setBackgroundDrawableForDate(highlightBackground, date);
                    caldroidFragment.setTextColorForDate(R.color.white_color, date);
                    caldroidFragment.refreshView();
                    // selectedDate is updated last, because the lines above still need the old
                    // value to restyle it; the offer panel then shows the restored date.
                    selectedDate = date;
                    tempCalender.setTime(date);
                    updateOfferState(tempCalender);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            } else if (activity.bookingStep == 3 && activity.getQuoteParams() != null && activity.getQuoteParams().size() > 0) {
                String quoteDate = activity.getQuoteParams().get("movementDate");
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = formatter.parse(quoteDate);
                    calendarView.setDate(date.getTime());
                    caldroidFragment.clearBackgroundDrawableForDate(selectedDate);
                    caldroidFragment.clearTextColorForDate(selectedDate);
                    Calendar tempCalender = Calendar.getInstance();
                    tempCalender.setTime(selectedDate);
                    if (isEligibleDate(tempCalender)) {
                        caldroidFragment.setBackgroundDrawableForDate(selectedBackground, selectedDate);
                        caldroidFragment.setTextColorForDate(R.color.color_464646, selectedDate);
                    }
                    caldroidFragment.setBackgroundDrawableForDate(highlightBackground, date);
                    caldroidFragment.setTextColorForDate(R.color.white_color, date);
                    caldroidFragment.refreshView();
                    selectedDate = date;
                    tempCalender.setTime(date);
                    updateOfferState(tempCalender);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        }
    }

    /**
     * Sets the host's bottom button to "Get Moving Cost" and hides its pay layout; does nothing
     * before onViewCreated has set activity.
     */
    private void showGetMovingCost() {
        if (activity != null) {
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.nextButton.setText("Get Moving Cost");
            activity.payLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tint map and one text color map for eligible days of this month and next month,
     * then hands each to Caldroid in a single call. It runs before today's highlight is set, so
     * that highlight overrides the eligible tint on today.
     */
    private void highlightEligibleDates() {
        final Calendar presentCalendar = Calendar.getInstance();
        if (caldroidFragment != null) {
            Map<Date, Drawable> backgroundMap = new HashMap<>();
            Map<Date, Integer> colorMap = new HashMap<>();
            // Eligible dates of the current month
            for (int day = 1; day < presentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                presentCalendar.set(Calendar.DAY_OF_MONTH, day);
                if (isEligibleDate(presentCalendar)) {
                    backgroundMap.put(presentCalendar.getTime(), selectedBackground);
                    colorMap.put(presentCalendar.getTime(), R.color.color_464646);
                }
            }
            // Eligible dates of the next month
            presentCalendar.add(Calendar.MONTH, 1);
            for (int day = 1; day < presentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                presentCalendar.set(Calendar.DAY_OF_MONTH, day);
                if (isEligibleDate(presentCalendar)) {
                    backgroundMap.put(presentCalendar.getTime(), selectedBackground);
                    colorMap.put(presentCalendar.getTime(), R.color.color_464646);
                }
            }
            caldroidFragment.setBackgroundDrawableForDates(backgroundMap);
            caldroidFragment.setTextColorForDates(colorMap);
        }
    }

    /**
     * Eligible days get the highlighted panel, the check mark and the formatted selectedDate
     * label. Other days get the grey panel and a hidden check, and the label keeps its last text.
     */
    private void updateOfferState(Calendar cal) {
        boolean isEligibleDate = isEligibleDate(cal);
        if (isEligibleDate) {
            offerLayout.setBackgroundResource(R.drawable.round_corner_ffefd9_stroke_313131);
            checkImage.setVisibility(View.VISIBLE);
            selectedDateText.setText(dateFormat.format(selectedDate));
            offerText.setBackgroundResource(R.drawable.round_corner_white_stroke_313131);
        } else {
            offerLayout.setBackgroundResource(R.drawable.round_corner_f3f3f3);
            checkImage.setVisibility(View.INVISIBLE);
            offerText.setBackgroundResource(R.drawable.round_corner_ffefd9_stroke_313131);
        }
    }

    private void setListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeFragmentsAndReset();
            }
        });
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);
                selectedDate = cal.getTime();
                updateOfferState(cal);
            }
        });
    }

    /**
     * Run caldroid processes here
     */
    private void setupCaldroid() {
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        // Calendar.MONTH counts from 0 while Caldroid's "month" argument counts from 1, so March
        // (2) is passed as 3.
        args.putInt("month", calendar.get(Calendar.MONTH) + 1);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", false);
        args.putInt("themeResource", R.style.CaldroidTheme);
        selectedDate = calendar.getTime();
        // Days before today cannot be chosen, and today starts as the selection.
        caldroidFragment.setMinDate(selectedDate);
        caldroidFragment.setSelectedDate(selectedDate);
        // Two months from today, on a copy, so that a view made again starts from today
        Calendar maxDate = (Calendar) calendar.clone();
        maxDate.add(Calendar.MONTH, 2);
        caldroidFragment.setMaxDate(maxDate.getTime());
        caldroidFragment.setArguments(args);
        // Eligible tints are set first so the highlight on the next two lines wins for today.
        highlightEligibleDates();
        caldroidFragment.setBackgroundDrawableForDate(highlightBackground, selectedDate);
        caldroidFragment.setTextColorForDate(R.color.white_color, selectedDate);
        // Adds the calendar into R.id.calendar_container, after all its dates and colors are
        // configured.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.calendar_container, caldroidFragment);
        transaction.commit();
        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onChangeMonth(int month, int year) {
                // Do nothing
            }


            @Override
            public void onSelectDate(Date date, View view) {
                caldroidFragment.clearBackgroundDrawableForDate(selectedDate);
                caldroidFragment.clearTextColorForDate(selectedDate);
                Calendar tempCalender = Calendar.getInstance();
                tempCalender.setTime(selectedDate);
                if (isEligibleDate(tempCalender)) {
                    caldroidFragment.setBackgroundDrawableForDate(selectedBackground, selectedDate);
                    caldroidFragment.setTextColorForDate(R.color.color_464646, selectedDate);
                }
                caldroidFragment.setBackgroundDrawableForDate(highlightBackground, date);
                caldroidFragment.setTextColorForDate(R.color.white_color, date);
                caldroidFragment.refreshView();
                selectedDate = date;
                tempCalender.setTime(date);
                updateOfferState(tempCalender);
                AppUtils.getInstance().recordSimpleEvent("ZallaNex", "ChangeDate");
            }

            @Override
            public void onCaldroidViewCreated() {

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Showing the button needs activity, so before onViewCreated only the flag is stored.
     */
    public void setMovingCostVisible(boolean movingCostVisible) {
        this.movingCostVisible = movingCostVisible;
        if (movingCostVisible) {
            showGetMovingCost();
        }
    }

    public boolean getMovingCostVisible() {
        return movingCostVisible;
    }

    /**
     * Writes the selection under "movementDate" as yyyy-MM-dd, e.g. the 9th of March ends in
     * "-03-09", which is the form applyMovementDate parses back. A null map is ignored.
     */
    public void putMovementDate(Map<String, String> quoteParams) {
        if (quoteParams != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            quoteParams.put("movementDate", sdf.format(selectedDate));
        }
    }
}
