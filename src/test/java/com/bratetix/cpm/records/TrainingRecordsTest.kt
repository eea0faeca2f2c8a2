/*
 * Checks the calendar, a day's summary pager, the training data tab and a single training's
 * summary against three trainings posted to saveTrain in @Before. The older training is placed on
 * another day by fixing the backend's clock around its save and resetting it in finally. Every
 * test launches the app itself and reaches its screen through taps. tap sleeps real time before
 * each click and advances the Host clock around it. await polls a condition, advancing the clock
 * 100 ms at a time for at most 10 s of real time, before the asserts run. The training data tab is
 * read through RecyclerView rows by position.
 */
package com.bratetix.cpm.records

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.R
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.ui.home.HomeFragment
import com.bratetix.cpm.ui.home.calendar.CalendarFragment
import com.bratetix.cpm.ui.home.calendar.CalendarItemFragment
import com.bratetix.cpm.ui.home.trainSummary.TrainSummaryFragment
import com.bratetix.cpm.ui.home.trainSummary.TrainSummaryItemFragment
import com.bratetix.cpm.ui.trainingData.TrainSummarySingleFragment
import com.bratetix.cpm.ui.trainingData.TrainingDataFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Training records: the calendar, a day's trainings, the training data tab and one
 * training's summary, from the app's start, for a user who trained today (elbow and knee) and on
 * the 15th of last month (elbow).
 */
@RunWith(RobolectricTestRunner::class)
class TrainingRecordsTest {
    private val host = Host()
    /**
     * Both dates come from the device clock. lastMonth is always the 15th, a day every month has.
     */
    private val today = LocalDate.now()
    private val lastMonth = today.minusMonths(1).withDayOfMonth(15)

    /**
     * A saved training as the screens show it. position is the joint code, with 0 and 2 used here.
     * The strings are sent and displayed as they are, and samples are (second, heart rate) points.
     */
    private class Training(val position: Int, val length: String, val average: String, val max: String,
                           val stretch: String, val buckling: String, val speed: String,
                           val samples: List<Pair<Int, Int>>)

    /**
     * The three trainings differ in length and average, so a screen showing the wrong one fails
     * the length or average check.
     */
    private val elbowToday = Training(0, "30", "78", "96", "90", "60", "6", listOf(5 to 72, 65 to 80, 125 to 88))
    private val kneeToday = Training(2, "45", "85", "101", "100", "50", "4", listOf(10 to 84, 70 to 86))
    private val elbowLastMonth = Training(0, "20", "70", "82", "80", "70", "5", listOf(5 to 68, 65 to 72))

    private lateinit var token: String

    @Before
    fun aUserWhoTrainedOnTwoDays() {
        token = Accounts.signedIn(RuntimeEnvironment.getApplication())
        save(elbowToday, token)
        save(kneeToday, token)
        // Saved last, with the backend clock at 09:30 on lastMonth. The clock is reset even if the
        // save throws.
        onBackendClock(lastMonth.atTime(9, 30)) { save(elbowLastMonth, token) }
    }

    @Test
    fun theCalendarFromHomeMarksEachMonthsTrainingDaysAndOnlyATrainingDayEnablesItsButton() {
        val calendar = openCalendar()
        // With no day picked, the button to the day's trainings starts disabled.
        val go = calendar.view!!.findViewById<View>(R.id.tv_go_train_info)
        assertFalse(go.isEnabled)

        // iv_last goes back a month, where only the 15th is marked. iv_next returns to this month,
        // with only today marked.
        tap(calendar.view!!.findViewById(R.id.iv_last))
        awaitMonth(calendar, lastMonth, setOf(15))
        tap(calendar.view!!.findViewById(R.id.iv_next))
        awaitMonth(calendar, today, setOf(today.dayOfMonth))

        // Picks a day other than today: day 2 when today is the 1st, day 1 otherwise. That day has
        // no training, so the button stays disabled. Today's cell then enables it.
        tap(dayCell(today, if (today.dayOfMonth == 1) 2 else 1))
        assertFalse(go.isEnabled)
        tap(dayCell(today, today.dayOfMonth))
        assertTrue(go.isEnabled)
        tap(go)
        assertTrue(shown() is TrainSummaryFragment)
    }

    @Test
    fun swipingTheCalendarToLastMonthMarksItsDaysAndFreesTheNextArrow() {
        val calendar = openCalendar()
        val pager = calendar.view!!.findViewById<ViewPager>(R.id.vp_calendar)
        // On the current month the next arrow is disabled. Swiping one page back to last month
        // enables it.
        assertFalse(calendar.view!!.findViewById<View>(R.id.iv_next).isEnabled)
        pager.currentItem = pager.currentItem - 1
        awaitMonth(calendar, lastMonth, setOf(15))
        assertTrue(calendar.view!!.findViewById<View>(R.id.iv_next).isEnabled)
    }

    @Test
    fun aDaysPagerShowsEachTrainingOfThatDayWithItsHeartRateCurve() {
        val calendar = openCalendar()
        tap(dayCell(today, today.dayOfMonth))
        tap(calendar.view!!.findViewById(R.id.tv_go_train_info))
        val summary = shown() as TrainSummaryFragment
        val pager = summary.view!!.findViewById<ViewPager>(R.id.vp)
        // The pager must hold today's two trainings: elbow on page 0, knee after moving to page 1.
        await("the day's trainings") { pager.adapter?.count == 2 }

        assertShows(visible<TrainSummaryItemFragment>(), elbowToday, "肘关节")
        pager.currentItem = 1
        // Gives the page change 600 ms, so the visible page is the knee's when it is read.
        host.advance(600)
        assertShows(visible<TrainSummaryItemFragment>(), kneeToday, "膝关节")
    }

    @Test
    fun theTrainingDataTabShowsTheChosenJointAndMonthWithItsChartAndHistoryOrTheEmptyState() {
        val list = openTrainingData()
        // The tab opens on the first joint and this month, which show today's elbow training.
        assertMonth(list, elbowToday, today)

        // Row 0 holds the month and joint switches. tv_last moves to last month, where the elbow
        // has one training.
        tap(row(list, 0).findViewById(R.id.tv_last))
        assertMonth(list, elbowLastMonth, lastMonth)

        tap(row(list, 0).findViewById(R.id.tv_knee))
        // The knee has no training last month, so the count is 0 and the chart and history rows
        // show their empty texts.
        await("an empty month") { (row(list, 1).findViewById<TextView>(R.id.tv_count)).text == "0" }
        assertTrue(row(list, 0).findViewById<View>(R.id.tv_knee).isSelected)
        assertEquals(getString(R.string.text_records_no_heartrate), (row(list, 3) as TextView).text)
        assertEquals(getString(R.string.text_records_no_history), (row(list, 5) as TextView).text)

        // Back to the current month with the knee still chosen, which shows today's knee training.
        tap(row(list, 0).findViewById(R.id.tv_current))
        assertMonth(list, kneeToday, today)
    }

    @Test
    fun theDayLabelsUnderTheMonthlyChartStandInOneRowEachUnderItsSlotInDayOrder() {
        // Two more elbow trainings, on the 10th and then the 3rd of last month, are saved out of
        // day order. The labels must still read 3, 10, 15.
        listOf(10, 3).forEach { day -> onBackendClock(lastMonth.withDayOfMonth(day).atTime(9, 30)) { save(elbowLastMonth, token) } }
        val list = openTrainingData()
        await("this month") { row(list, 0).findViewById<View>(R.id.tv_last) != null }
        tap(row(list, 0).findViewById(R.id.tv_last))
        await("last month's three days") { row(list, 1).findViewById<TextView>(R.id.tv_count).text == "3" }
        val labels = row(list, 3).findViewById<ViewGroup>(R.id.llv_content)
        val shown = (0 until labels.childCount).map { labels.getChildAt(it) as TextView }
        assertEquals(listOf("3号", "10号", "15号"), shown.map { it.text.toString() })
        // All labels share one top, and each starts one label width after the one before. With
        // width w, the lefts are 0, w and 2w.
        assertEquals(setOf(shown[0].top), shown.map { it.top }.toSet())
        assertTrue(shown[0].width > 0)
        assertEquals(shown.indices.map { it * shown[0].width }, shown.map { it.left })
    }

    @Test
    fun aHistoryRowOpensThatTrainingsSummary() {
        val list = openTrainingData()
        assertMonth(list, elbowToday, today)
        tap(row(list, 5))
        val single = shown() as TrainSummarySingleFragment
        assertShows(single, elbowToday, "肘关节")
        // past an hour the time axis reads hours and the minutes left over
        assertEquals("01:02", single.view!!.findViewById<LineChart>(R.id.lineChart).xAxis.valueFormatter.getFormattedValue(3700f))
    }

    // ------------------------------------------------------------------ the app's screens

    private fun start() {
        // Launches, then runs 2100 ms on the clock before the first screen is used.
        host.launch()
        host.advance(2100)
    }

    private fun openCalendar(): CalendarFragment {
        start()
        val home = fragments().filterIsInstance<HomeFragment>().single()
        // Waits for the home view to exist with its calendar icon before tapping it.
        await("the home header") { home.view?.findViewById<View>(R.id.iv_calendar) != null }
        tap(home.view!!.findViewById(R.id.iv_calendar))
        val calendar = shown() as CalendarFragment
        // The calendar opens on this month with only today marked, so last month's training must
        // not show here.
        awaitMonth(calendar, today, setOf(today.dayOfMonth))
        return calendar
    }

    private fun openTrainingData(): RecyclerView {
        start()
        tap(host.top().findViewById(R.id.ll_training_data))
        val tab = fragments().filterIsInstance<TrainingDataFragment>().single()
        // Rows are read by position: 0 holds the switches, 1 the totals, 3 the chart or its empty
        // text, and 5 the history or its empty text.
        return tab.view!!.findViewById(R.id.rv)
    }

    /** The calendar shows this month's title and marks just these days. */
    private fun awaitMonth(calendar: CalendarFragment, month: LocalDate, marked: Set<Int>) {
        // The year, then the month padded to two digits. For example, month 3 gives 03 after the
        // year.
        val title = String.format("%d年%02d月", month.year, month.monthValue)
        await("$title marked $marked") {
            // Title and marked set must match together. markedDays reads only the cells of the
            // visible page that are laid out.
            calendar.view!!.findViewById<TextView>(R.id.tv_data).text == title && markedDays() == marked
        }
    }

    private fun calendarPage(): RecyclerView =
            visible<CalendarItemFragment>().view!!.findViewById(R.id.rv_calendar)

    private fun markedDays(): Set<Int> {
        val page = calendarPage()
        // Cells with a visible check mark, by their day number. The set is compared whole, so an
        // extra mark fails.
        return (0 until page.childCount).map { page.getChildAt(it) }
                .filter { it.findViewById<View>(R.id.iv_check).visibility == View.VISIBLE }
                .map { it.findViewById<TextView>(R.id.tv_day).text.toString().toInt() }.toSet()
    }

    /** The cell of a day: the grid starts on Sunday, like its weekday header. */
    private fun dayCell(month: LocalDate, day: Int): View {
        // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 gives the blank cells
        // before day 1 on a Sunday-first grid. A month that starts on a Sunday has 0 blanks and
        // one that starts on a Wednesday has 3. Day d then sits at position blanks + d - 1.
        val blanks = month.withDayOfMonth(1).dayOfWeek.value % 7
        val cell = calendarPage().findViewHolderForAdapterPosition(blanks + day - 1)!!.itemView
        // Checks the grid assumption: the cell found must show the day asked for.
        assertEquals(day.toString(), cell.findViewById<TextView>(R.id.tv_day).text.toString())
        return cell
    }

    /** Totals, chart and history of the training data tab for a month holding just this training. */
    private fun assertMonth(list: RecyclerView, training: Training, month: LocalDate) {
        await("${month.monthValue} of joint ${training.position}") {
            // Waiting for a count of 1 together with this training's length keeps the checks from
            // reading totals left over from the previous joint or month.
            row(list, 1).findViewById<TextView>(R.id.tv_count).text == "1" &&
                    row(list, 1).findViewById<TextView>(R.id.tv_time).text == training.length
        }
        assertEquals(training.average, row(list, 1).findViewById<TextView>(R.id.tv_average_heartrate).text)
        val chart = row(list, 3).findViewById<LineChart>(R.id.lineChart)
        // The monthly chart holds one point at (day of month, average). For example, the 15th with
        // average 70 gives (15.0, 70.0).
        assertEquals(listOf(month.dayOfMonth.toFloat() to training.average.toFloat()), points(chart))
        val history = row(list, 5)
        // The history row shows the training's date in LocalDate's ISO form, and its average heart
        // rate through the string resource.
        assertEquals(month.toString(), history.findViewById<TextView>(R.id.tv_time_data).text)
        assertEquals(getString(R.string.text_average_heartrate_2, training.average),
                history.findViewById<TextView>(R.id.tv_heart_rate).text)
        // The tab's progress bar must be gone once the month is shown.
        assertEquals(View.GONE, fragments().filterIsInstance<TrainingDataFragment>().single()
                .view!!.findViewById<View>(R.id.pb).visibility)
    }

    /** A training's summary page: its joint, values and heart-rate curve. */
    private fun assertShows(page: Fragment, training: Training, joint: String) {
        val view = page.view!!
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // The summary's date text must start with today's ISO date, since every training checked
        // here was saved today.
        assertTrue(text(R.id.tv_data).startsWith(today.toString()))
        assertEquals(joint, text(R.id.tv_position))
        assertEquals(getString(R.string.text_max_rate, training.max), text(R.id.tv_max_rate))
        assertEquals(getString(R.string.text_average_heartrate, training.average), text(R.id.tv_average_heartrate))
        assertEquals(getString(R.string.text_angle, training.stretch), text(R.id.tv_extended_angle))
        assertEquals(getString(R.string.text_angle, training.buckling), text(R.id.tv_flexion_angle))
        assertEquals(getString(R.string.text_train_time, training.length), text(R.id.tv_training_time))
        assertEquals(getString(R.string.text_train_speed, training.speed), text(R.id.tv_training_speed))
        // The curve's points are the saved samples in the order they were saved, with seconds on x
        // and rate on y.
        assertEquals(training.samples.map { it.first.toFloat() to it.second.toFloat() },
                points(view.findViewById(R.id.lineChart)))
    }

    private fun points(chart: LineChart) =
            (chart.data.getDataSetByIndex(0) as LineDataSet).values.map { it.x to it.y }

    /** The list row at this position, scrolled into view. */
    private fun row(list: RecyclerView, position: Int): View {
        // Scrolls, then runs 100 ms so the row is laid out. A row still missing fails with
        // AssertionError.
        list.scrollToPosition(position)
        host.advance(100)
        return list.findViewHolderForAdapterPosition(position)?.itemView
                ?: throw AssertionError("row $position is not shown")
    }

    /** The shown screen's fragments and the pages they hold. */
    private fun fragments(): List<Fragment> =
            (host.top() as FragmentActivity).supportFragmentManager.fragments
                    .flatMap { listOf(it) + it.childFragmentManager.fragments }

    /**
     * The fragment in the top activity's fragment_container, or null if there is none.
     */
    private fun shown(): Fragment? =
            (host.top() as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * The one page that isSupportVisible among the fragments and their children. single throws
     * unless exactly one is.
     */
    private inline fun <reified T : me.yokeyword.fragmentation.SupportFragment> visible(): T =
            fragments().filterIsInstance<T>().single { it.isSupportVisible }

    private fun getString(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /** A person's tap: a moment after the last one, then the app runs on. */
    private fun tap(view: View) {
        // Real sleep clears a repeat-tap guard that counts real time, and the clock steps let
        // posted work run before and after. performClick returns true only if a click listener
        // ran.
        Thread.sleep(600)
        host.advance(600)
        assertTrue(view.performClick())
        host.advance(600)
    }

    private fun await(what: String, condition: () -> Boolean) {
        // Up to 10 s of real time. An exception in condition, such as a view not there yet, counts
        // as false.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            host.advance(100)
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(10)
        }
        // The failure message names what was awaited.
        fail("the app did not show $what")
    }

    // ------------------------------------------------------------------ the backend stand-in

    /** Posts a training to api/saveTrain as the app's RecoveryPresenter does. */
    private fun save(training: Training, token: String) {
        val body = JsonObject()
        // Every value is sent as a string, position included. Each sample goes as date (its
        // second) and rate.
        body.addProperty("position", training.position.toString())
        body.addProperty("trainLength", training.length)
        body.addProperty("averageRate", training.average)
        body.addProperty("maxRate", training.max)
        body.addProperty("stretchAngle", training.stretch)
        body.addProperty("bucklingAngle", training.buckling)
        body.addProperty("runningVelocity", training.speed)
        val data = JsonArray()
        training.samples.forEach { (second, rate) ->
            data.add(JsonObject().apply { addProperty("date", second.toString()); addProperty("rate", rate.toString()) })
        }
        body.add("data", data)
        Accounts.call("saveTrain", body, token)
    }

    /**
     * Runs the block with the backend stand-in's clock at this time, so that a training it stamps
     * is saved on another day.
     */
    private fun onBackendClock(at: LocalDateTime, block: () -> Unit) {
        // Fixed in the system default zone, the same zone that today and lastMonth are read in, so
        // the stamped day is the one asked for.
        Host.backend().setClock(Clock.fixed(at.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()))
        try {
            block()
        } finally {
            // Reset in finally, so a failing save does not leave the clock fixed for later saves.
            Host.backend().setClock(null)
        }
    }
}
