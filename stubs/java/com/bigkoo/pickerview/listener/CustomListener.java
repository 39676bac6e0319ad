/*
 * Stand-in for the picker library's CustomListener (com.bigkoo.pickerview), which is not served:
 * hands the app the root view of its own picker layout, so it can wire its buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
