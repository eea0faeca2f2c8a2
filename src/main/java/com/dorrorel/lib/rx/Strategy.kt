package com.dorrorel.lib.rx

/**
 * Policy for how data reaches a view across repeated attaches.
 */
enum class Strategy {

    /**
     * Deliver only once.
     */
    DELIVER_ONLY_ONCE,

    /**
     * Deliver latest data after each view attaching.
     */
    DELIVER_LATEST_EACH_ATTACH,

    /**
     * Deliver all data after each view attaching.
     */
    DELIVER_ALL_EACH_ATTACH

}
