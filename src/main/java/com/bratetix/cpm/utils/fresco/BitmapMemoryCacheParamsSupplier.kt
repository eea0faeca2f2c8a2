package com.bratetix.cpm.utils.fresco

import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier

/**
 * Fresco's own sizing of the bitmap memory cache from the ActivityManager.
 */
typealias BitmapMemoryCacheParamsSupplier = DefaultBitmapMemoryCacheParamsSupplier
