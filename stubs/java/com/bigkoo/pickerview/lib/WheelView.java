/*
 * Stand-in for the picker library's wheel (com.bigkoo.pickerview.lib.WheelView), which is not
 * served: a NumberPicker over a list of texts that tells its picker when its item changes, whether
 * the user turned it or setCurrentItem moved it.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.List;

public class WheelView extends NumberPicker {
    private Runnable onItemChanged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                itemChanged();
            }
        });
    }

    /**
     * Shows these texts from position 0. An empty list shows one empty item, so position 0 always
     * exists. The current position stays where it was, as far as the new list reaches.
     */
    public void setItems(List<String> items) {
        String[] texts = items.isEmpty() ? new String[] {""} : items.toArray(new String[0]);
        if (Arrays.equals(texts, getDisplayedValues())) {
            return;
        }
        setDisplayedValues(null);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setWrapSelectorWheel(false);
    }

    /** Turns to the item at index (kept within the list) and tells the picker, as a user's turn does. */
    public void setCurrentItem(int index) {
        setValue(index);
        itemChanged();
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setOnItemChanged(Runnable onItemChanged) {
        this.onItemChanged = onItemChanged;
    }

    /** Text colour, and size in sp when above 0. NumberPicker takes both from API 29 on only. */
    public void setTextStyle(int color, int sizeSp) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
            if (sizeSp > 0) {
                setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics()));
            }
        }
    }

    private void itemChanged() {
        if (onItemChanged != null) {
            onItemChanged.run();
        }
    }
}
