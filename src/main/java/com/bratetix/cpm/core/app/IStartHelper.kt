/*
 * Lets an activity or fragment expose its IStart navigation delegate.
 */
package com.bratetix.cpm.core.app

interface IStartHelper {
    /**
     * 获取该Activity/Fragment 的IStart
     */
    fun getStartDelegate(): IStart
}
