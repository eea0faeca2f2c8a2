/*
 * Shows the summary of one training session. The session travels as a serializable TrainDayResp
 * under the "trainData" key: open puts it there and onCreate reads it back. After the layout is
 * inflated, onViewCreated calls initView, which fills the text views from that data and passes its
 * item list to initChart. initChart sets up the line chart's axes and marker, then setData sorts
 * the items by date and turns them into chart entries. A button goes back to MainActivity with an
 * alpha animation type.
 */
package com.bratetix.cpm.ui.trainingData

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.view.MyMarkerView
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.bratetix.cpm.utils.toTime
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

import nucleus5.presenter.Presenter

class TrainSummarySingleFragment : BaseFragement<Presenter<*>>() {
    companion object {
        /**
         * Wraps the session in a bundle and asks TranslucentActivity to host this fragment by
         * class name. The "trainData" key here must match the one read in onCreate, or the
         * fragment opens with no data.
         */
        fun open(context: ContextHelper, data: TrainDayResp) {
            val bundle = Bundle().apply { putSerializable("trainData", data) }
            TranslucentActivity.open(
                context,
                TrainSummarySingleFragment::class.java.name,
                bundle
            )
        }
    }

    /**
     * Stays null when the arguments hold no "trainData" entry. In that case initView leaves every
     * text view unset but still wires the home button.
     */
    private var mData: TrainDayResp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mData = arguments?.getSerializable("trainData") as TrainDayResp?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setContentView(R.layout.fragment_train_summary_single, inflater, container)
    }

    /**
     * These IDs refer to fragment_train_summary_single, the layout inflated in onCreateView.
     */
    private val mTvData by bindView<TextView>(R.id.tv_data)
    private val mTvMaxRate by bindView<TextView>(R.id.tv_max_rate)
    private val mTvPosition by bindView<TextView>(R.id.tv_position)
    private val mTvExtendedAngle by bindView<TextView>(R.id.tv_extended_angle)
    private val mTvTrainTime by bindView<TextView>(R.id.tv_training_time)
    private val mTvAverageHeartrate by bindView<TextView>(R.id.tv_average_heartrate)
    private val mTvFlexionAngle by bindView<TextView>(R.id.tv_flexion_angle)
    private val mTvTrainSpeed by bindView<TextView>(R.id.tv_training_speed)

    private val mTvGoHome by bindView<TextView>(R.id.tv_go_home)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Every label is filled from the session. The chart is built only while the fragment has a
        // non-null context.
        mData?.apply {
            mTvData.text = "$date $time"
            mTvMaxRate.text = getString(R.string.text_max_rate, maxRate)
            context?.let { initChart(it, trainDayList) }
            mTvPosition.text = getPositionText(position)
            mTvAverageHeartrate.text = getString(R.string.text_average_heartrate, averageRate)
            mTvExtendedAngle.text = getString(R.string.text_angle, stretchAngle)
            mTvFlexionAngle.text = getString(R.string.text_angle, bucklingAngle)
            mTvTrainTime.text = getString(R.string.text_train_time, trainLength)
            mTvTrainSpeed.text = getString(R.string.text_train_speed, runningVelocity)
        }
        // Starts MainActivity with the "animType" extra set to BaseFragement.ALPHA, and the 500 is
        // passed as is to setOnClick.
        mTvGoHome.setOnClick(500) {
            val intent = Intent()
            intent.setClass(context, MainActivity::class.java)
            intent.putExtra("animType", BaseFragement.ALPHA)
            startActivity(intent)
        }
    }

    private val chart: LineChart by bindView(R.id.lineChart)

    // orders items by their numeric date
    private val dateComparator: Comparator<TrainDayItemResp> = Comparator { o1, o2 ->
        if (o1.date.toInt() > o2.date.toInt()) 1 else -1
    }

    /**
     * Sets up a chart that cannot be dragged or scaled. Its x axis shows item dates formatted
     * through toTime, and its y axis has a fixed range. The chart then loads the entries and
     * animates the line in from left to right over 1500 ms.
     */
    private fun initChart(context: Context, list: List<TrainDayItemResp>?) {

        chart.setBackgroundColor(Color.WHITE)

        // no description text
        chart.description.isEnabled = false

        // enable touch gestures
        chart.setTouchEnabled(true)

        chart.setOnChartValueSelectedListener(null)
        chart.setDrawGridBackground(false)

        var mv = MyMarkerView(context, R.layout.custom_marker_view)
        mv.setChartView(chart) // For bounds control
        chart.setMarker(mv) // Set the marker to the chart

        // disable scaling and dragging
        chart.setDragEnabled(false)
        chart.setScaleXEnabled(false)
        chart.setScaleYEnabled(false)

        val xAxis = chart.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toTime()
            }
        })
        // The label count follows the number of items. One item forces exactly 3 evenly spaced
        // labels. Two to six items give one label per item. A null or empty list, or seven or more
        // items, keeps the library's default count.
        val size = list?.size
        if (size != null && size == 1) {
            xAxis.setLabelCount(3, true);
        } else if (size != null && size in 2..6) {
            xAxis.setLabelCount(list?.size ?: 3);
        }

        val leftAxis = chart.axisLeft
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        // The y range is fixed at 60 to 140 rather than fitted to the data. The fill under the
        // line also reaches down to this minimum through the fillFormatter below.
        leftAxis.axisMaximum = 140f
        leftAxis.axisMinimum = 60f

        // The count is the list size, so a null list gives zero entries and an empty line.
        setData(context, list?.size ?: 0, list)
        chart.animateX(1500)

        // get the legend
        val l = chart.legend

        // modify the legend ...
        l.isEnabled = false
        l.form = Legend.LegendForm.LINE
    }

    /**
     * Builds one Entry per sorted item, with x as the date, y as the rate, and a black point
     * drawable as the icon. For example, dates 3, 1, 0 with rates 90, 80, 70 sort to 0, 1, 3. The
     * date-0 item is dropped, which leaves entries (1, 80) and (3, 90).
     */
    private fun setData(context: Context, count: Int, list: List<TrainDayItemResp>?) {
        var values = ArrayList<Entry>()

        val sorted = list?.sortedWith(dateComparator)
        for (i in 0 until count) {
            // items whose date is 0 are skipped
            if (sorted == null || sorted[i] == null || sorted[i]!!.date == null || sorted[i]!!.date!!.toInt() != 0) {
                // An item whose date is null is not filtered out and is plotted at x = 0. A null
                // rate likewise gives y = 0.
                val x = sorted?.get(i)?.date?.toFloat() ?: 0f
                val y = sorted?.get(i)?.rate?.toFloat() ?: 0f
                values.add(
                    Entry(
                        x,
                        y,
                        context.resources.getDrawable(
                            R.drawable.ic_black_point
                        )
                    )
                )
            }
        }

        val set1: LineDataSet
        // When the chart already holds a data set, only the values of data set 0 are replaced and
        // the set, data and chart are notified, which keeps the earlier styling. Otherwise a newly
        // styled set is created below.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            set1 = LineDataSet(values, "DataSet 1")
            set1.setDrawIcons(false)

            // solid line
            set1.disableDashedLine()

            // line and point color
            set1.setColor(Color.parseColor("#00A578"))

            set1.setCircleColor(Color.parseColor("#00A578"))

            // line thickness and point size
            set1.setDrawCircles(false)
            set1.lineWidth = 1f
            set1.circleRadius = 3f

            // draw points as solid circles
            set1.setDrawCircleHole(false)

            // customize legend entry
            set1.formLineWidth = 1f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.formSize = 15f

            // text size of values
            set1.valueTextSize = 9f

            // solid selection line
            set1.disableDashedHighlightLine()

            // set the filled area
            set1.setDrawFilled(true)
            // The filled area runs from the line down to the left axis minimum, 60, instead of
            // down to zero.
            set1.fillFormatter = IFillFormatter { dataSet, dataProvider -> chart.axisLeft.axisMinimum }

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(context, R.drawable.fade_red)
                set1.fillDrawable = drawable
            } else {
                set1.fillColor = Color.BLACK
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the datasets

            // create a data object with the datasets
            val data = LineData(dataSets)
            // Value labels are hidden on the points, so reading an exact value depends on the
            // marker view set in initChart.
            data.setDrawValues(false)

            // set data
            chart.data = data
        }
    }

    /**
     * Maps position codes 0, 1 and 2 to three fixed label strings. Any other value returns an
     * empty string, which leaves the position text blank.
     */
    private fun getPositionText(position: Int): String {
        var p = ""
        when (position) {
            0 -> {
                p = "肘关节"
            }
            1 -> {
                p = "肩关节"
            }
            2 -> {
                p = "膝关节"
            }
        }
        return p
    }
}
