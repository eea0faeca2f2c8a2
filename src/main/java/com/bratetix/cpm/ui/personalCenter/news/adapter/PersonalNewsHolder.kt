/*
 * Inflates one news row and fills its title, image, content and date views from a NewsEntity, with
 * the views resolved through bindView property delegates. onBindView is what the adapter calls,
 * and it passes the bound entity back to the adapter's listener when the row is tapped. setCircle
 * builds a Fresco request that forces a static image and uses the small-image cache.
 */
package com.bratetix.cpm.ui.personalCenter.news.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsEntity
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

class PersonalNewsHolder(var parent: ViewGroup): BaseViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_personal_news, parent, false)
    ) {

    private val mTvTittle: TextView by bindView(R.id.tv_tittle)
    private val mSdv: SimpleDraweeView by bindView(R.id.sdv)
    private val mTvContent: TextView by bindView(R.id.tv_content)
    private val mTvData: TextView by bindView(R.id.tv_data)

    fun onBindView(data: NewsEntity?, listener: PersonalNewsAdapter.NewsClickListener, vararg args: Any) {
        data?.run {
            mTvTittle.text = title
            mSdv.setImageURI(icon)
            mTvContent.text = content
            // this.data is the entity's date string, qualified because data already names the
            // parameter here.
            mTvData.text = this.data
            // A new handler is set on every bind, so a recycled row reports the entity it was last
            // bound to.
            itemView.setOnClick(500) {
                listener.onNewsClick(this)
            }
        }
    }

    private fun setCircle(sdv: SimpleDraweeView, icon: String) {
        val decodeOptions = ImageDecodeOptionsBuilder()
            .setForceStaticImage(true)
            .build();
        val request = ImageRequestBuilder.newBuilderWithSource(
            Uri.parse(icon)
        ).setCacheChoice(ImageRequest.CacheChoice.SMALL)//缓存到小目录
            .setImageDecodeOptions(decodeOptions)
            .build()
        // Passing the old controller lets Fresco reuse the view's existing controller when it
        // builds the new one.
        sdv.controller = Fresco.getDraweeControllerBuilderSupplier()
            .get()
            .setOldController(sdv.controller)
            .setImageRequest(request)
            .build()
    }
}
