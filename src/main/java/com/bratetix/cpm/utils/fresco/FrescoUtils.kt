/*
 * Sets up Fresco and loads images into Fresco views. initFresco builds a pipeline over a copy of
 * the shared OkHttp client, with a main disk cache and a size-limited small-image disk cache under
 * the app cache directory, a memory-trim callback, a bitmap memory cache supplier and a thread
 * pool sized to the processor count. setImageUrl then sends each request through that pipeline,
 * resized to the view size when one is known. initFresco must run before any setImageUrl call,
 * because Fresco has to be initialized before controllers can be built.
 */
package com.bratetix.cpm.utils.fresco

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.memory.MemoryTrimType
import com.facebook.common.memory.MemoryTrimmable
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.core.DefaultExecutorSupplier
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.dorrorel.core.network.OkHttpClientInstance

fun initFresco(context: Context, debug: Boolean) {
    // newBuilder().build() gives a separate client that keeps the shared client's settings, so
    // pipeline-specific changes do not touch the original.
    val client = OkHttpClientInstance.client.newBuilder().build()
    val builder = OkHttpImagePipelineConfigFactory.newBuilder(context, client)
    val diskCacheDir = context.cacheDir

    //Main DiskCache设置
    val mainDiskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR).setBaseDirectoryPath(diskCacheDir).build()
    //关于小图片的磁盘配置
    val smallImageDiskCacheConfig = DiskCacheConfig.newBuilder(context)
        .setBaseDirectoryPath(diskCacheDir)
        .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
        .setMaxCacheSize(MAX_DISK_SMALL_CACHE_SIZE.toLong())
        .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_SMALL_ONLOWDISKSPACE_CACHE_SIZE.toLong())
        .build()

    val memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance()
    memoryTrimmableRegistry.registerMemoryTrimmable(object : MemoryTrimmable {
        override fun trim(trimType: MemoryTrimType) {
            val suggestedTrimRatio = trimType.suggestedTrimRatio
            if (debug) {
                Log.e("XCAR_LOG", "Fresco onCreate suggestedTrimRatio = $suggestedTrimRatio")
            }
            // Memory caches are cleared only when the ratio matches one of these three trim types;
            // any other trim type is just logged in debug builds. Because the match is by ratio, a
            // different type with the same ratio also clears the caches.
            if (MemoryTrimType.OnCloseToDalvikHeapLimit.suggestedTrimRatio == suggestedTrimRatio
                || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.suggestedTrimRatio == suggestedTrimRatio
                || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.suggestedTrimRatio == suggestedTrimRatio) {
                Fresco.getImagePipeline().clearMemoryCaches()
            }
        }
    })

    builder.apply {
        //启用图片下采样
        setDownsampleEnabled(true)
        //设置内存回收注册器
        setMemoryTrimmableRegistry(memoryTrimmableRegistry)
        //设置内存缓存大小控制器
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Built from the system ActivityManager and supplies the bitmap memory cache limits to the
        // pipeline.
        val bitmapMemoryCacheParamsSupplier = BitmapMemoryCacheParamsSupplier(manager)
        setBitmapMemoryCacheParamsSupplier(bitmapMemoryCacheParamsSupplier)
        //设置磁盘缓存配置
        setMainDiskCacheConfig(mainDiskCacheConfig)
        setSmallImageDiskCacheConfig(smallImageDiskCacheConfig)
        //设置格式
        setBitmapsConfig(Bitmap.Config.ARGB_8888)
        //设置线程池
        val availableProcessors = Runtime.getRuntime().availableProcessors()
        // One pipeline executor supplier, sized to the number of CPU cores.
        setExecutorSupplier(DefaultExecutorSupplier(availableProcessors))
    }



    // This call applies the pipeline config built above; after it returns, setImageUrl can create
    // controllers.
    Fresco.initialize(context,
        builder.build(),
        DraweeConfig.newBuilder()
            .setDrawDebugOverlay(false) //是否开启调试信息覆盖层
            .build())
}

/**
 * A width or height of -1 means "not given", so the size is taken from the view's layout params
 * instead.
 */
fun SimpleDraweeView.setImageUrl(uri: String,
                                 width: Int = -1,
                                 height: Int = -1) {
    var requestWidth = width
    var requestHeight = height

    // 未指定尺寸时使用布局参数中的尺寸
    if (requestWidth == -1 || requestHeight == -1) {
        requestWidth = layoutParams?.width ?: -1
        requestHeight = layoutParams?.height ?: -1
    }

    if (requestWidth > 0 && requestHeight > 0) {
        // ResizeOptions makes the image decode at about the requested size, and autoRotate rotates
        // it by its EXIF orientation.
        val request = ImageRequestBuilder.newBuilderWithSource(UriUtil.parseUriOrNull(uri))
            .setRotationOptions(RotationOptions.autoRotate())
            .setResizeOptions(ResizeOptions(requestWidth, requestHeight))
            .build()

        controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(controller)
            .setAutoPlayAnimations(false)
            .build()
    } else {
        // With no positive size known, the image is loaded through the view's default path without
        // resizing.
        setImageURI(uri)
    }
}

private const val IMAGE_PIPELINE_CACHE_DIR = "image_cache"
private const val IMAGE_PIPELINE_SMALL_CACHE_DIR = "image_small_cache"
private const val MAX_DISK_SMALL_CACHE_SIZE = 25 * 1024 * 1024
private const val MAX_DISK_SMALL_ONLOWDISKSPACE_CACHE_SIZE = 10 * 1024 * 1024
