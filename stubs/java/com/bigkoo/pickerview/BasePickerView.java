/*
 * Stand-in for the picker library (com.bigkoo.pickerview), which is not served: what both pickers
 * share, a plain Dialog that holds the picker's views and reports every dismissal (confirm, cancel
 * or back) once to the OnDismissListener.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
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

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
