/*
 * Builds CommomDialog on a plain Robolectric activity and checks its layout in the two-button and
 * one-button modes, chosen by the last constructor argument, and what its listener hears. The
 * listener records each confirm flag. The positive button reports true and leaves the dialog
 * showing, while cancel reports false and dismisses it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentara.icoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommomDialogTest {
    /**
     * Field initialisers run for each test instance, so every test gets its own activity and an
     * empty closes list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> closes = new ArrayList<>();
    private final CommomDialog.OnCloseListener listener = new CommomDialog.OnCloseListener() {
        @Override
        public void onClick(Dialog dialog, boolean confirm) {
            closes.add(confirm);
        }
    };

    @Test
    public void twoButtonDialogShowsItsTextsAndCancelDismisses() {
        // Mode 2 shows the left and right button row, and the positive text goes on the submit
        // button.
        CommomDialog dialog = new CommomDialog(activity, R.style.dialog, "请选择相片来源", listener, 2)
                .setTitle("相片来源").setNegativeButton("相机").setPositiveButton("图库");
        dialog.show();

        assertEquals("相片来源", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("请选择相片来源", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.left_right_bottom).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.middle_bottom).getVisibility());
        assertEquals("图库", ((Button) dialog.findViewById(R.id.submit)).getText().toString());

        dialog.findViewById(R.id.submit).performClick();
        // Submit calls the listener with true but leaves the dialog open.
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.cancel)).performClick();
        assertEquals(List.of(true, false), closes);
        // Cancel reported false and dismissed the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneButtonDialogShowsOnlyTheMiddleButton() {
        // Mode 1 hides the two-button row and shows only the middle button, which carries the
        // positive text.
        CommomDialog dialog = new CommomDialog(activity, R.style.dialog, "msg", listener, 1)
                .setPositiveButton(activity.getString(R.string.ok));
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.left_right_bottom).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.middle_bottom).getVisibility());
        Button middle = (Button) dialog.findViewById(R.id.middle);
        assertEquals(activity.getString(R.string.ok), middle.getText().toString());
        middle.performClick();
        // The middle button reports true.
        assertEquals(List.of(true), closes);
    }
}
