/*
 * Stand-in for the picker library's TimePickerView (com.bigkoo.pickerview), which is not served,
 * written from AppActivity's calls: a date and time picker in a dialog on the app's own layout.
 * The layout holds the WheelViews year, month, day, hour, min and second; the app wires its own
 * finish button in CustomListener.customLayout and calls returnData and dismiss from it.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {
    /** The wheels' ids in the layout, looked up by name since the app's R is not the library's. */
    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final View rootView;
    private final WheelView[] wheels = new WheelView[FIELDS.length];
    private final Calendar startDate;
    private final Calendar endDate;
    /** The Calendar values the wheels stand at, in the order of FIELDS (months from 0). */
    private final int[] values = new int[FIELDS.length];
    /** The value at position 0 of each wheel. */
    private final int[] firstValues = new int[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        // Without a range given, any date from 1900 to 2100 can be chosen.
        startDate = builder.startDate != null ? builder.startDate : calendar(1900, 0, 1, 0, 0, 0);
        endDate = builder.endDate != null ? builder.endDate : calendar(2100, 11, 31, 23, 59, 59);
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        rootView = LayoutInflater.from(context).inflate(builder.layoutRes, null);
        for (int k = 0; k < FIELDS.length; k++) {
            final int field = k;
            values[k] = date.get(FIELDS[k]);
            wheels[k] = (WheelView) rootView.findViewById(context.getResources().getIdentifier(WHEEL_IDS[k], "id", context.getPackageName()));
            wheels[k].setVisibility(builder.type[k] ? View.VISIBLE : View.GONE);
            wheels[k].setTextStyle(builder.textColorCenter, 0);
            wheels[k].setOnItemChanged(new Runnable() {
                @Override
                public void run() {
                    values[field] = firstValues[field] + wheels[field].getCurrentItem();
                    fill();
                }
            });
        }
        fill();
        builder.customListener.customLayout(rootView);
        setContentView(rootView);
    }

    /** Tells the listener the date the wheels show. */
    public void returnData() {
        Calendar date = Calendar.getInstance();
        date.clear();
        for (int k = 0; k < FIELDS.length; k++) {
            date.set(FIELDS[k], values[k]);
        }
        listener.onTimeSelect(date.getTime(), rootView);
    }

    /**
     * Gives each wheel the values left within the range once the wheels before it are chosen (the
     * days those of the chosen month), and keeps each wheel's value within them.
     */
    private void fill() {
        Calendar shown = Calendar.getInstance();
        shown.clear();
        boolean atStart = true;
        boolean atEnd = true;
        for (int k = 0; k < FIELDS.length; k++) {
            int first = atStart ? startDate.get(FIELDS[k]) : shown.getActualMinimum(FIELDS[k]);
            int last = atEnd ? endDate.get(FIELDS[k]) : shown.getActualMaximum(FIELDS[k]);
            values[k] = Math.max(first, Math.min(last, values[k]));
            shown.set(FIELDS[k], values[k]);
            atStart = atStart && values[k] == first;
            atEnd = atEnd && values[k] == last;
            firstValues[k] = first;
            List<String> items = new ArrayList<>();
            for (int value = first; value <= last; value++) {
                items.add(String.valueOf(FIELDS[k] == Calendar.MONTH ? value + 1 : value));
            }
            wheels[k].setItems(items);
            wheels[k].setValue(values[k] - first);
        }
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int textColorCenter = Color.BLACK;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** NumberPicker draws its selection lines itself and offers no setter for their colour: not applied. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Either end may be null: it then lies far off (1900 or 2100). */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** The layout the picker shows (the app always gives one) and the listener that wires its buttons. */
        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** Which wheels show: year, month, day, hour, minute, second. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The wheels show bare numbers with no unit labels, so there is no label to place. */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
