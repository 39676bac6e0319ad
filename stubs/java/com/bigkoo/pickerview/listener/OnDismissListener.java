/*
 * Stand-in for the picker library's OnDismissListener (com.bigkoo.pickerview), which is not
 * served: told once each time a picker closes, with the picker as o.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
