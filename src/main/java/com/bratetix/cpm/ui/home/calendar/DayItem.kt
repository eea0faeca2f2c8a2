/*
 * Holds one grid cell's type, day number, selection and training-data flags.
 */
package com.bratetix.cpm.ui.home.calendar

const val EMPTY_TYPE = 1
const val ITEM_TYPE = 2

data class DayItem (
    var itemType:Int,
    var day:Int,
    var isSelected:Boolean,
    var hasTrainData:Boolean
)
