/*
 * Backs a RecyclerView month grid with one flat list of DayItem cells: leading filler cells, then
 * one cell per day, then trailing filler cells. The secondary constructor fills that list once,
 * and refreshData rebuilds it while flagging days that have training data. refreshSelector changes
 * the shared isSelected flags and redraws. The holder colours each cell from its type and flags,
 * and reports every click to the listener set through setCalendarItemListener.
 */
package com.bratetix.cpm.ui.home.calendar.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.calendar.CalendarItemClickListener
import com.bratetix.cpm.ui.home.calendar.DayItem
import com.bratetix.cpm.ui.home.calendar.EMPTY_TYPE
import com.bratetix.cpm.ui.home.calendar.ITEM_TYPE
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

/**
 * With the no-arg constructor, mItems stays empty until refreshData runs, which then uses these
 * defaults: 30 days and no filler cells.
 */
class CalendarAdapter() : RecyclerView.Adapter<CalendarAdapter.CalendarHolder>() {
    private val mItems = mutableListOf<DayItem>()
    private var mDaysCount = 30
    private var mStartOff = 0
    private var mEndOff = 0
    private var mListener: CalendarItemClickListener? = null

    /**
     * For example, daysCount 31, startOff 3 and endOff 1 give 35 cells: positions 0–2 are filler,
     * 3–33 are days 1–31, and 34 is filler.
     */
    constructor(daysCount: Int, startOff: Int, endOff: Int) : this() {
        this.mDaysCount = daysCount
        this.mStartOff = startOff
        this.mEndOff = endOff
        // addData appends without clearing, so this is the only place it should run.
        this.addData(null)
    }

    fun setCalendarItemListener(listener: CalendarItemClickListener?) {
        this.mListener = listener
    }

    // Builds the grid: leading filler days, the month's days, then trailing filler days.
    private fun addData(items: List<DayItem>?) {
        for (i in 0 until mStartOff) {
            // Filler cells are also numbered from 1, so their day values restart in each filler
            // block.
            mItems.add(DayItem(EMPTY_TYPE, i + 1, false, false))
        }
        for (i in 0 until mDaysCount) {
            mItems.add(DayItem(ITEM_TYPE, i + 1, false, false))
        }
        for (i in 0 until mEndOff) {
            mItems.add(DayItem(EMPTY_TYPE, i + 1, false, false))
        }
        notifyDataSetChanged()
    }

    /**
     * Every cell is a new object, so any earlier selection is dropped.
     */
    fun refreshData(data: List<String>?) {
        mItems.clear()
        for (i in 0 until mStartOff) {
            mItems.add(DayItem(EMPTY_TYPE, i + 1, false, false))
        }
        // The days are kept apart from the filler cells so that day d sits at index d-1, whatever
        // startOff is.
        val new = mutableListOf<DayItem>()
        for (i in 0 until mDaysCount) {
            new.add(DayItem(ITEM_TYPE, i + 1, false, false))
        }
        // Each entry is a 1-based day of the month that has training data.
        data?.forEach {
            // "05" maps to index 4; text that is not a number, or a day outside 1..mDaysCount,
            // throws.
            new[it.toInt() - 1].hasTrainData = true
        }
        mItems.addAll(new)
        for (i in 0 until mEndOff) {
            mItems.add(DayItem(EMPTY_TYPE, i + 1, false, false))
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarHolder {
        return CalendarHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar, parent, false))
    }

    override fun onBindViewHolder(holder: CalendarHolder, position: Int) {
        holder.bindView(holder.itemView.context, mItems[position])
    }

    override fun getItemCount(): Int = mItems.size

    fun refreshSelector(item: DayItem?) {
        // Filler cells keep their flags.
        mItems.filter { it.itemType == ITEM_TYPE }.forEach { it.isSelected = false }
        item?.let {
            // A day cell from mItems was just cleared, so this toggle always leaves it selected;
            // passing null only clears.
            it.isSelected = !it.isSelected
        }
        notifyDataSetChanged()
    }

    inner class CalendarHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mTvDay: TextView by bindView(R.id.tv_day)
        private val mIvCheck: ImageView by bindView(R.id.iv_check)

        fun bindView(context: Context, item: DayItem) {
            // Day cells use colour state lists, so their colour follows the isSelected flag set
            // below.
            if (item.itemType == EMPTY_TYPE) {
                mTvDay.setTextColor(Color.parseColor("#CCCCCC"))
            } else {
                if (item.hasTrainData) {
                    mTvDay.setTextColor(context.resources.getColorStateList(R.color.text_color_calendar_day))
                } else {
                    mTvDay.setTextColor(context.resources.getColorStateList(R.color.text_color_calendar_day_no_train))
                    itemView.setOnClickListener(null)
                }
            }
            mIvCheck.visibility = if (item.hasTrainData) View.VISIBLE else View.GONE
            mIvCheck.isSelected = item.isSelected
            mTvDay.isSelected = item.isSelected
            mTvDay.text = item.day.toString()
            // Filler cells and days without data are clickable too; the position passed on
            // includes the startOff cells.
            itemView.setOnClick(100) { mListener?.onItemClick(adapterPosition, item) }
        }
    }
}
