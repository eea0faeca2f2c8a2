/*
 * Immutable event value carrying a tab index, which defaults to 0.
 */
package com.bratetix.cpm.event

data class ChangeTabEvent(val index:Int = 0)
