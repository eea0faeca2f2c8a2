// Stand-in for the Android-PickerView library: only the members this app calls, written from its callers.
package com.contrarywind.interfaces;

/** An item that gives the text its wheel shows. */
public interface IPickerViewData {
    String getPickerViewText();
}
