/*
 * Draws one list item's daily rate values as a line chart, with a row of day labels beneath it.
 * onBindView copies the item's infoList and passes it first to initChart, which sets up the axes
 * and the marker and then calls setData, and then to initBottom, which fills the LimitedListView
 * with one label per entry. When the chart already holds a dataset, setData only swaps in the new
 * points, so a recycled holder keeps the styling from its first bind.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.bratetix.cpm.ui.trainingData.view.MyMarkerView
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.dp2px
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.dorrorel.basic.ext.screenWidth
import com.dorrorel.widgets.LimitedListView.LimitedListView
import com.dorrorel.widgets.LimitedListView.PowerAdapter

class TrainingDiagramHolder(var parent: ViewGroup) :
    BaseViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_training_table, parent, false)
    ) {

    private val chart: LineChart by bindView(R.id.lineChart)
    private val llvContent: LimitedListView by bindView(R.id.llv_content)
    /**
     * initBottom uses this to build each day's label text. The day is formatted as an Int, so a
     * date of "05" prints as 5.
     */
    private val format = "%1\$s号"

    /**
     * 按照Date升序排列
     */
    private val dateComparator = Comparator<TrainDayItemResp> { o1, o2 ->
        if (o1.date.toInt() > o2.date.toInt()) 1 else -1
    }

    /**
     * The extra args are ignored. If the item or its infoList is null, nothing runs and the chart
     * and labels keep whatever an earlier bind left in them.
     */
    fun onBindView(
        data: TrainingMultiItemEntity?,
        listener: TrainingDataAdapter.TrainingDataClickListener,
        vararg args: Any?
    ) {
        // toMutableList hands both init steps a new list, so infoList itself is not reordered or
        // changed.
        data?.mTrainCount?.infoList?.toMutableList()?.apply {
            initChart(parent.context, this)
            initBottom(parent.context, this)
        }
    }

    private fun initBottom(context: Context, list: MutableList<TrainDayItemResp>) {
        // Returning on an empty list keeps the width calculation below from dividing by zero.
        if (list.isEmpty()) return
        // The screen width, minus two 26dp margins and two 20dp margins, is split evenly among the
        // days. For example, if 804 px remain after the margins and there are four days, each
        // label is 201 px wide.
        var width =
            (context.screenWidth - 26.dp2px() * 2 - 20.dp2px() * 2) / list.size

        var adapter = object : PowerAdapter<TrainDayItemResp>(
            context,
            R.layout.item_training_daigram_bottom, list
        ) {
            override fun convert(holder: com.dorrorel.widgets.LimitedListView.BaseViewHolder?, item: TrainDayItemResp?) {
                var text: TextView? = holder?.getView(R.id.tv_data) as TextView?
                text?.apply {
                    setText(String.format(format, item?.date?.toInt()))
                }
                text?.width = width
            }
        }
        llvContent.adapter = adapter
    }

    private fun initChart(context: Context, list: MutableList<TrainDayItemResp>?) {
        chart.setBackgroundColor(Color.parseColor("#f9faff"))
        val description = chart.description
        description.isEnabled = false
        chart.setTouchEnabled(true)
        // Passing null clears any value-selected listener left from an earlier bind; the marker
        // view below still shows on touch.
        chart.setOnChartValueSelectedListener(null)
        chart.setDrawGridBackground(false)
        val mv = MyMarkerView(context, R.layout.custom_marker_view)
        mv.chartView = chart
        chart.marker = mv
        chart.isDragEnabled = true
        chart.setScaleXEnabled(true)
        chart.setScaleYEnabled(false)
        val xAxis = chart.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.position = XAxis.XAxisPosition.TOP_INSIDE
        xAxis.valueFormatter = object : ValueFormatter() {
            private val format = "%1\$s号"
            override fun getFormattedValue(value: Float): String {
                return ""
            }
        }

        // One point forces 3 evenly spaced labels. For 2 to 6 points, the count equals the size. A
        // larger list also uses its size, for example 10 labels for 10 points, and a null list
        // falls through to a count of 0.
        list?.size.let {
            if (it == 1) {
                xAxis.setLabelCount(3, true)
            } else if (it != null && it in 2..6) {
                xAxis.setLabelCount(list?.size ?: 3)
            } else {
                xAxis.setLabelCount(list?.size ?: 0)
            }
        }
        // Granularity 1 keeps the axis step at whole units, which matches x values that are day
        // numbers.
        xAxis.granularity = 1f

        val leftAxis = chart.axisLeft
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        // The y range is fixed at 60 to 140 whatever the rates are. The fill formatter in setData
        // reads this minimum.
        leftAxis.axisMaximum = 140f
        leftAxis.axisMinimum = 60f
        setData(context, list)
        chart.animateX(1500)
        val l = chart.legend
        l.isEnabled = false
        l.form = Legend.LegendForm.LINE
    }

    /**
     * 保证日期的连续性，缺少的日期用假数据填充
     */
    private fun fillList(list: MutableList<TrainDayItemResp>?): MutableList<TrainDayItemResp> {
        // Fills gaps between days. For dates 3, 4, 6, first is 3 and other is 6, so the loop runs
        // 4 times and yields 3, 4, a placeholder for 5 with rate "0", then 6. The input must be
        // ascending: if the last date is below the first, other becomes 0 and an empty list is
        // returned. first() throws on an empty list.
        var first = list?.first()?.date?.toInt() ?: 0
        var other = list?.last()?.date?.toInt() ?: 0
        if (first == other) return list!!
        var pos = 0
        val s = other - first
        if (s < 0) other = 0 else other = s + 1
        val mData = ArrayList<TrainDayItemResp>()
        for (i in 0 until other) {
            var one = list?.get(pos)
            if (one?.date != null && first == one.date?.toInt()) {
                mData.add(one)
                pos++
            } else {
                mData.add(TrainDayItemResp(first.toString(), "0"))
            }
            first++
        }
        return mData
    }

    /**
     * 设置数据。
     * 通过折线将下方的数据点连起来
     */
    private fun setData(context: Context, list: MutableList<TrainDayItemResp>?) {
        val values = ArrayList<Entry>()
        // sortedWith returns a new list. The chart therefore plots by ascending date, while
        // initBottom's labels keep infoList's order.
        var newList = list?.sortedWith(dateComparator)
        // On empty input the method returns before touching the chart, so earlier data stays on
        // screen.
        if (newList.isNullOrEmpty()) return
        for (i in newList.indices) {
            val y = newList[i].rate.toFloat()
            // x is the day number and y is the rate. Both are parsed from strings, and toFloat
            // throws if either is not numeric.
            val x = newList[i].date.toFloat()
            values.add(Entry(x, y, context.resources.getDrawable(R.drawable.ic_black_point)))
        }

        val existing = chart.data
        // On a rebound holder the first dataset is reused. Notifications go set, then LineData,
        // then chart, so the chart recomputes from the new values.
        if (existing != null && existing.dataSetCount > 0) {
            val existingSet = existing.getDataSetByIndex(0) as LineDataSet
            existingSet.values = values
            existingSet.notifyDataSetChanged()
            existing.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            val set1 = LineDataSet(values, "DataSet 1")
            set1.setDrawIcons(false)
            set1.disableDashedLine()
            set1.color = Color.parseColor("#00A578")
            set1.setCircleColor(Color.parseColor("#00A578"))
            set1.setDrawCircles(false)
            set1.lineWidth = 1f
            set1.circleRadius = 3f
            set1.setDrawCircleHole(false)
            set1.formLineWidth = 1f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.formSize = 15f
            set1.valueTextSize = 9f
            set1.disableDashedHighlightLine()
            set1.setDrawFilled(true)
            // Returning the left axis minimum makes the filled area reach down to 60, the bottom
            // of the fixed y range.
            set1.fillFormatter = IFillFormatter { dataSet, dataProvider ->
                chart.axisLeft.axisMinimum
            }

            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                set1.fillDrawable = ContextCompat.getDrawable(context, R.drawable.fade_red)
            } else {
                set1.fillColor = Color.BLACK
            }
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the datasets
            val data = LineData(dataSets)
            data.setDrawValues(false)
            // set data
            chart.data = data
        }
    }
}
