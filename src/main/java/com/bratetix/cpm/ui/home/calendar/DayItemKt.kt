@file:JvmName("DayItemKt")

package com.bratetix.cpm.ui.home.calendar

/**
 * Values for DayItem.itemType, which must stay distinct.
 */
const val EMPTY_TYPE = 1
const val ITEM_TYPE = 2
