/*
 * Shows one day's training summary from a TrainDayResp passed in the fragment arguments. onCreate
 * reads that record into mData. Once the view exists, initView fills the text fields and calls
 * initChart. initChart configures the axes and marker, then hands the record's item list to
 * setData, which builds a single filled line of rate against date. Nothing is filled when the
 * argument is missing, and the chart is skipped when the fragment has no context.
 */
package com.bratetix.cpm.ui.home.trainSummary

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.view.MyMarkerView
import com.bratetix.cpm.utils.bindView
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

/**
 * Callers must put a serializable TrainDayResp under this key; onCreate reads it back with the
 * same key.
 */
const val KEY_TRAIN_DATA = "trainData"

/**
 * TrainSummaryItemFragment
 **/
class TrainSummaryItemFragment : BaseFragement<Presenter<*>>() {


  /**
   * Stays null if the argument is absent, and initView then leaves every view untouched.
   */
  private var mData: TrainDayResp? = null
  private val mTvData: TextView by bindView(R.id.tv_data)
  private val mTvMaxRate: TextView by bindView(R.id.tv_max_rate)
  private val chart: LineChart by bindView(R.id.lineChart)
  private val mTvPosition: TextView by bindView(R.id.tv_position)
  private val mTvExtendedAngle: TextView by bindView(R.id.tv_extended_angle)
  private val mTvTrainTime: TextView by bindView(R.id.tv_training_time)
  private val mTvAverageHeartrate: TextView by bindView(R.id.tv_average_heartrate)
  private val mTvFlexionAngle: TextView by bindView(R.id.tv_flexion_angle)
  private val mTvTrainSpeed: TextView by bindView(R.id.tv_training_speed)


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The nullable cast gives null when the arguments or the key are missing, instead of failing.
    mData = arguments?.getSerializable(KEY_TRAIN_DATA) as TrainDayResp?
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return setContentView(R.layout.fragment_train_item_summary, inflater, container)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView()
  }

  private fun initView() {
    mData?.apply {
      val data = "${date} "
      mTvData.text = data + time
      mTvMaxRate.text = getString(R.string.text_max_rate, maxRate)
      // The chart needs a Context for its marker view and drawables, so it is built only while one
      // is available; the text fields below are set either way.
      context?.let {
        initChart(it, trainDayList?.toMutableList())
      }
      mTvPosition.text = getPositionText(position)
      mTvAverageHeartrate.text = getString(R.string.text_average_heartrate, averageRate)
      mTvExtendedAngle.text = getString(R.string.text_angle, stretchAngle)
      mTvFlexionAngle.text = getString(R.string.text_angle, bucklingAngle)
      mTvTrainTime.text = getString(R.string.text_train_time, trainLength)
      mTvTrainSpeed.text = getString(R.string.text_train_speed, runningVelocity)
    }
  }

  private fun initChart(context: Context, list: MutableList<TrainDayItemResp>?) {
    chart.setBackgroundColor(Color.WHITE)
    chart.description.isEnabled = false
    chart.setTouchEnabled(true)
    chart.onChartValueSelectedListener = null
    chart.setDrawGridBackground(false)
    // The marker view draws the popup for a touched point, which is why touch stays enabled while
    // dragging and both scale directions are turned off below.
    val markerView = MyMarkerView(context, R.layout.custom_marker_view)
    markerView.setChartView(chart)
    chart.marker = markerView
    chart.isDragEnabled = false
    chart.setScaleXEnabled(false)
    chart.setScaleYEnabled(false)

    val xAxis = chart.xAxis
    xAxis.enableGridDashedLine(10f, 10f, 0f)
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.valueFormatter = object : ValueFormatter() {
      override fun getFormattedValue(value: Float): String {
        // Each x value is an item's date from setData, rendered through toTime.
        return toTime(value)
      }
    }
    // The label count follows the point count. One point forces exactly three evenly spaced
    // labels, and 2 to 6 points get one label per point (4 points give 4 labels). A null list,
    // zero points or more than six points keep the chart's default.
    when (list?.size) {
      1 -> xAxis.setLabelCount(3, true)
      in 2..6 -> xAxis.setLabelCount(list?.size ?: 3)
    }

    val leftAxis = chart.axisLeft
    val rightAxis = chart.axisRight
    rightAxis.isEnabled = false
    leftAxis.enableGridDashedLine(10f, 10f, 0f)
    // The left axis is fixed to 60..140 whatever the data, and the fill formatter in setData
    // shades down to this minimum.
    leftAxis.axisMaximum = 140f
    leftAxis.axisMinimum = 60f
    // count is the list size, or 0 for a null list, in which case setData builds an empty data
    // set.
    setData(context, list?.size ?: 0, list)
    // The animation is started after the data is set, so it plays over the new line.
    chart.animateX(1500)

    val legend = chart.legend
    legend.isEnabled = false
    legend.form = Legend.LegendForm.LINE
  }

  /**
   * Orders items by date converted to Int, so entries reach the chart in ascending x order; dates
   * 30, 10, 20 come out as 10, 20, 30.
   */
  private val dateComparator = Comparator<TrainDayItemResp> { resp1, resp2 ->
    resp1.date.toInt().compareTo(resp2.date.toInt())
  }

  /**
   * Turns each sorted item into an Entry with x = date and y = rate. It then either updates the
   * chart's existing first data set or creates and styles a new one.
   */
  private fun setData(context: Context, count: Int, list: MutableList<TrainDayItemResp>?) {
    val values = ArrayList<Entry>()
    val listData = list?.sortedWith(dateComparator)
    // count equals the list size passed from initChart, so every index here exists in listData.
    for (i in 0 until count) {
      values.add(Entry(listData?.get(i)?.date?.toFloat() ?: 0f,
          listData?.get(i)?.rate?.toFloat() ?: 0f,
          context.resources.getDrawable(R.drawable.ic_black_point)))
    }

    val data = chart.data
    // When a data set already exists, its values are replaced and the set, the LineData and the
    // chart are all notified so the chart picks up the new points.
    if (data != null && data.dataSetCount > 0) {
      val dataSet = data.getDataSetByIndex(0) as LineDataSet
      dataSet.values = values
      dataSet.notifyDataSetChanged()
      data.notifyDataChanged()
      chart.notifyDataSetChanged()
    } else {
      val dataSet = LineDataSet(values, "DataSet 1")
      dataSet.setDrawIcons(false)
      dataSet.disableDashedLine()
      dataSet.color = Color.parseColor("#00A578")
      dataSet.setCircleColor(Color.parseColor("#00A578"))
      dataSet.setDrawCircles(false)
      dataSet.lineWidth = 1f
      dataSet.circleRadius = 3f
      dataSet.setDrawCircleHole(false)
      dataSet.formLineWidth = 1f
      dataSet.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
      dataSet.formSize = 15f
      dataSet.valueTextSize = 9f
      dataSet.disableDashedHighlightLine()
      dataSet.setDrawFilled(true)
      // Filling to the left axis minimum (60) makes the shaded area run from the line down to the
      // bottom of the fixed axis range.
      dataSet.fillFormatter = IFillFormatter { _, _ -> chart.axisLeft.axisMinimum }

      // Drawable fills are used from API 18 on; older versions fall back to a solid black fill
      // colour.
      if (Utils.getSDKInt() >= 18) {
        dataSet.fillDrawable = ContextCompat.getDrawable(context, R.drawable.fade_red)
      } else {
        dataSet.fillColor = Color.BLACK
      }

      val dataSets = ArrayList<ILineDataSet>()
      dataSets.add(dataSet)

      val lineData = LineData(dataSets)
      // Values are not printed next to the points on the line.
      lineData.setDrawValues(false)
      chart.data = lineData
    }
  }

  /**
   * Maps position codes 0, 1 and 2 to fixed labels; any other code gives an empty string and
   * leaves the view blank.
   */
  private fun getPositionText(position: Int): String {
    return when (position) {
      0 -> "肘关节"
      1 -> "肩关节"
      2 -> "膝关节"
      else -> ""
    }
  }

}
