/*
 * Stand-in for the picker library (com.bigkoo.pickerview), which is not served: what both pickers
 * share, a plain Dialog across the screen's width that holds the picker's views and reports every
 * dismissal (confirm, cancel or back) once to the OnDismissListener.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.listener.OnDismissListener;

public class BasePickerView {
    protected final Context context;
    private final Dialog dialog;
    private OnDismissListener onDismissListener;

    protected BasePickerView(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
    }

    protected void setContentView(View view) {
        dialog.setContentView(view);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /** Shows the dialog across the screen's width, as the library does, so that the wheels share it. */
    public void show() {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
