/*
 * Callback that PlaceHolders invokes with the placeholder view that was clicked.
 */
package com.dorrorel.widgets.layout

import android.view.View

interface PlaceHoldersListener {
    fun onPlaceHolderClicked(view: View)
}
