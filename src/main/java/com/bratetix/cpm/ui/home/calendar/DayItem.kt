package com.bratetix.cpm.ui.home.calendar

/**
 * All fields are var, so changing isSelected also changes equals and hashCode.
 */
data class DayItem (
    var itemType:Int,
    var day:Int,
    var isSelected:Boolean,
    var hasTrainData:Boolean
)
