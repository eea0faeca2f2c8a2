// Stand-in for the Android-PickerView library: only the members this app calls, written from its callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen index of each wheel (0 for a wheel that is not there) when the choice is confirmed. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
