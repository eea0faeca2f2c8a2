/*
 * Fills the home list's header row with the user's name and a weather icon, and sends taps on the
 * help and calendar icons to the home click listener. onBindView does all of this inside a null
 * check on the item.
 */
package com.bratetix.cpm.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

class HomeHeaderHolder(var parent: ViewGroup) :
    BaseViewHolder(
        LayoutInflater.from(
            parent.context
        ).inflate(R.layout.item_home_header, parent, false)
    ) {

    private val mIvWeather: ImageView by bindView(R.id.iv_weather)
    private val mTvName: TextView by bindView(R.id.tv_name)
    private val mIvHelp: ImageView by bindView(R.id.iv_help)
    private val mIvCalendar: ImageView by bindView(R.id.iv_calendar)

    fun onBindView(data: HomeMultiItemEntity?, listener: HomeAdapter.HomeClickListener, vararg args: Any) {
        // With a null item nothing is touched, so the row keeps whatever name, icon and handlers
        // it had before.
        data?.let {
            mTvName.text = it.name

            // myType 0 to 3 picks cloudy, rainstorm, shower or snow; a missing weather object or
            // any other value shows the sunny icon.
            when(it.weather?.myType) {
                0 -> mIvWeather.setImageResource(R.mipmap.ic_weather_cloudy)
                1 -> mIvWeather.setImageResource(R.mipmap.ic_weather_rainstorm)
                2 -> mIvWeather.setImageResource(R.mipmap.ic_weather_shower)
                3 -> mIvWeather.setImageResource(R.mipmap.ic_weather_snow)
                else -> mIvWeather.setImageResource(R.mipmap.ic_weather_sunny)
            }

            mIvHelp.setOnClick(500) {
                listener.onHelpClick()
            }

            mIvCalendar.setOnClick(500) {
                listener.onCalendarClick()
            }
        }
    }

}
