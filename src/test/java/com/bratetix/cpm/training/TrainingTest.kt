/*
 * Exercises the shoulder training flow through the app's screens. Bench starts the app with the
 * fake CPM unit and wristband bound, and parameterScreen() and trainingScreen() walk from the home
 * tile to the parameter and training fragments. The tests then read the commands and requests
 * those devices received. The setup sends RxJava's computation timers to a TestScheduler and its
 * io work to trampoline, so time moves only through pass(), which steps the Rx clock and the host
 * together. Players the app creates are collected in sounds, and saved trainings are read back
 * from the backend with the bench's token.
 */
package com.bratetix.cpm.training

import android.app.Activity
import android.bluetooth.BluetoothStatusCodes
import android.graphics.drawable.AnimationDrawable
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.ble.Bench
import com.bratetix.cpm.devices.CpmUnit
import com.bratetix.cpm.devices.Wristband
import com.bratetix.cpm.ui.home.inputParam.InputParamFragment
import com.bratetix.cpm.ui.home.recovery.RecoveryFragment
import com.bratetix.cpm.ui.trainingData.TrainSummarySingleFragment
import com.bratetix.cpm.Accounts
import com.google.gson.JsonObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * A training session, run from the app's start by a signed-in user who binds the CPM
 * unit (and the wristband) through the home tab's device list. The app's timers run on a test
 * clock, and its background work on the calling thread.
 */
@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    /**
     * host is the bench's own Host; cpm and band record what the app sends them, which the
     * assertions read.
     */
    private val bench = Bench()
    private val host = bench.host
    private val cpm = CpmUnit("CPM-U-01", "C0:FF:EE:00:00:01")
    private val band = Wristband("S1-B0A1", "C0:FF:EE:00:00:02")
    private val clock = TestScheduler()
    private val sounds = mutableListOf<ShadowMediaPlayer>()
    /**
     * Order matters: played() numbers each cue by its 1-based position here.
     */
    private val music = listOf(R.raw.music_1, R.raw.music_2, R.raw.music_3, R.raw.music_4, R.raw.music_5)

    @Before
    fun timersOnTheTestClockAndThePhonePlaysTheAppsSounds() {
        // Computation-scheduler timers now fire only when clock is advanced, and io work runs at
        // once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        for (clip in music) {
            // Robolectric's shadow player needs media info for each data source it is given; each
            // clip is registered at 400 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${bench.app.packageName}/$clip"),
                    ShadowMediaPlayer.MediaInfo(400, 0))
        }
        // Records each player the app creates, in creation order.
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
    }

    @After
    fun realTimers() = RxJavaPlugins.reset()

    /** Lets seconds pass on the app's clocks, a tenth at a time. */
    private fun pass(seconds: Double) {
        // Ten ticks per second, truncated: pass(2.1) is 21 ticks and pass(0.5) is 5. Advancing
        // both clocks each tick interleaves Rx timers with the main looper's posted work.
        repeat((seconds * 10).toInt()) {
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS)
            host.advance(100)
        }
    }

    /**
     * The cast fails for an activity that isn't a FragmentActivity, and the !! fails for an empty
     * container.
     */
    private fun shown(activity: Activity?) =
            (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /** Binds the devices, taps the shoulder tile: the parameter screen. */
    private fun parameterScreen(vararg bound: com.bratetix.cpm.devices.GattDevice): View {
        val main = bench.startWithBound(*bound)
        bench.tap(bench.home(main).findViewById(R.id.ll_shoulder))
        return (shown(host.top()) as InputParamFragment).view!!
    }

    private fun enter(screen: View, ext: String, flex: String, time: String, speed: String) {
        // The four fields in order: extension, flexion, run time, speed.
        listOf(R.id.et_extended_ange to ext, R.id.et_flexion_ange to flex, R.id.et_run_time to time, R.id.et_run_speed to speed)
                .forEach { (id, value) -> screen.findViewById<EditText>(id).setText(value) }
    }

    /** The training screen for the shoulder with these parameters. */
    private fun trainingScreen(ext: String, flex: String, time: String, speed: String, vararg bound: com.bratetix.cpm.devices.GattDevice): View {
        val params = parameterScreen(*bound)
        enter(params, ext, flex, time, speed)
        // next stays off unless all four values are filled, so blank values leave the caller on
        // the parameter screen and the cast below fails.
        bench.tap(params.findViewById(R.id.tv_next))
        return (shown(host.top()) as RecoveryFragment).view!!
    }

    /**
     * Each parameter row is a view with the field's id, holding its own tv_num that shows the
     * current value.
     */
    private fun value(screen: View, id: Int) = screen.findViewById<View>(id).findViewById<TextView>(R.id.tv_num).text.toString()

    private fun arrow(screen: View, id: Int, side: Int) = screen.findViewById<View>(id).findViewById<View>(side)

    /**
     * The resource id the drawable was created from, which tells the icon states apart.
     */
    private fun art(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * Counts the band requests of at least four bytes whose first and fourth bytes match the
     * values checked here.
     */
    private fun heartRateRequests() = band.requests().count { it.size >= 4 && it[0] == 0xA1.toByte() && it[3] == 0x01.toByte() }

    /** The trainings the backend holds for the signed-in user. */
    private fun savedTrainings() = Accounts.call("getTrainDay", JsonObject(), bench.token).asJsonArray

    /** The cues played so far, by number (the app makes a player for each cue and starts it). */
    private fun played() = sounds
            .map { music.indexOfFirst { clip -> it.dataSource == DataSource.toDataSource("android.resource://${bench.app.packageName}/$clip") } + 1 }

    @Test
    fun aCpmTileOpensTheParametersWhoseNextStepNeedsAllFourValues() {
        val params = parameterScreen(cpm)
        assertEquals("肩关节康复", params.findViewById<TextView>(R.id.tv_title).text.toString())
        val next = params.findViewById<View>(R.id.tv_next)
        assertFalse(next.isEnabled)
        enter(params, "100", "50", "20", "")
        assertFalse(next.isEnabled)
        params.findViewById<EditText>(R.id.et_run_speed).setText("5")
        // next turns on only once the fourth field, the speed, is filled.
        assertTrue(next.isEnabled)

        bench.tap(next)
        val training = (shown(host.top()) as RecoveryFragment).view!!
        assertEquals("肩关节康复", training.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("100", "50", "20", "5"),
                listOf(R.id.et_extended_ange, R.id.et_flexion_ange, R.id.et_run_time, R.id.et_run_speed).map { value(training, it) })
        assertEquals("20", training.findViewById<TextView>(R.id.tv_time_left).text.toString())
        // Entering values and opening the training screen sends nothing to the unit.
        assertTrue(cpm.commands().isEmpty())
    }

    @Test
    fun aFieldLeftBlankShowsItsPlaceholderAndKeepsNextOff() {
        val params = parameterScreen(cpm)
        enter(params, "", "50", "20", "5")
        val extended = params.findViewById<EditText>(R.id.et_extended_ange)
        extended.requestFocus()
        params.findViewById<EditText>(R.id.et_flexion_ange).requestFocus()
        // After focus leaves the blank field its text becomes the placeholder, which still doesn't
        // count as a value.
        assertEquals("请输入", extended.text.toString())
        assertFalse(params.findViewById<View>(R.id.tv_next).isEnabled)
    }

    @Test
    fun eachArrowStepsItsValueOnTheUnitWithItsOwnCommand() {
        val screen = trainingScreen("90", "8", "20", "6", cpm)
        // The letter goes out at once, but the shown value changes only after the unit answers,
        // within 2.1 s: 90 becomes 91.
        bench.tap(arrow(screen, R.id.et_extended_ange, R.id.iv_right))
        assertEquals(listOf("b"), cpm.commands())
        assertEquals("90", value(screen, R.id.et_extended_ange))
        pass(2.1)
        assertEquals("91", value(screen, R.id.et_extended_ange))

        bench.tap(arrow(screen, R.id.et_run_time, R.id.iv_left))
        pass(2.1)
        assertEquals("19", value(screen, R.id.et_run_time))
        // The run-time arrow moves the countdown with it.
        assertEquals("19", screen.findViewById<TextView>(R.id.tv_time_left).text.toString())

        // the flexion angle is at its minimum: nothing is sent
        bench.tap(arrow(screen, R.id.et_flexion_ange, R.id.iv_left))
        bench.tap(arrow(screen, R.id.et_flexion_ange, R.id.iv_right))
        pass(2.1)
        assertEquals("9", value(screen, R.id.et_flexion_ange))

        bench.tap(arrow(screen, R.id.cpv_moment, R.id.iv_left))
        pass(2.1)
        assertEquals("低", value(screen, R.id.cpv_moment))
        bench.tap(arrow(screen, R.id.cpv_mode, R.id.iv_left))
        pass(2.1)
        assertEquals("速度", value(screen, R.id.cpv_mode))
        for ((id, side) in listOf(R.id.et_extended_ange to R.id.iv_left, R.id.et_run_time to R.id.iv_right,
                R.id.et_run_speed to R.id.iv_left, R.id.et_run_speed to R.id.iv_right)) {
            bench.tap(arrow(screen, id, side))
            pass(2.1)
        }
        // The mapping so far: extension a down, b up; flexion d up; time e down, f up; speed g
        // down, h up; moment m; mode n. Speed went 6 to 5 and back to 6.
        assertEquals(listOf("b", "e", "d", "m", "n", "a", "f", "g", "h"), cpm.commands())

        // a unit that no longer answers: the value stays and the app says so
        ShadowToast.reset()
        cpm.answering(false)
        bench.tap(arrow(screen, R.id.et_run_speed, R.id.iv_right))
        // With no answer in 5.1 s the speed stays 6 and the sync-failure toast shows.
        pass(5.1)
        assertEquals("6", value(screen, R.id.et_run_speed))
        assertEquals("数据同步失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRecommendedPlanIsFetchedAndSyncedToTheUnitStepByStep() {
        val screen = trainingScreen("62", "42", "28", "6", cpm)
        val plan = screen.findViewById<TextView>(R.id.tv_recovery_plan)
        bench.tap(plan)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_recovery_plan).visibility)
        // within a week of the operation (30 min), strong muscles (speed 7), weak range of motion (60° / 40°)
        for (id in listOf(R.id.tv_postoperative_time_1, R.id.tv_muscle_high, R.id.tv_rom_weak)) {
            bench.tap(screen.findViewById(id))
        }
        assertEquals("开始测评", plan.text.toString())
        // Each target is reached one step per command: extension 62 to 60 is a a, flexion 42 to 40
        // is c c, time 28 to 30 is f f, speed 6 to 7 is h.
        bench.tap(plan)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.pb).visibility)
        pass(20.0)
        assertEquals(listOf("a", "a", "c", "c", "f", "f", "h"), cpm.commands())
        assertEquals(listOf("60", "40", "30", "7"),
                listOf(R.id.et_extended_ange, R.id.et_flexion_ange, R.id.et_run_time, R.id.et_run_speed).map { value(screen, it) })
        assertEquals("30", screen.findViewById<TextView>(R.id.tv_time_left).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.pb).visibility)
    }

    @Test
    fun startingRunsTheUnitTheCountdownTheAnimationAndTakesHeartRateFromTheBand() {
        val screen = trainingScreen("90", "60", "5", "6", cpm, band)
        bench.tap(screen.findViewById(R.id.ll_begin))
        // Starting sends k once, and the controls replace the begin button.
        assertEquals(listOf("k"), cpm.commands())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_begin).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_controll).visibility)
        assertTrue((screen.findViewById<ImageView>(R.id.iv_gif).drawable as AnimationDrawable).isRunning)

        // a five-minute run takes a sample at once and then every five seconds
        pass(0.5)
        assertEquals(1, heartRateRequests())
        // The band answers 72 until heartRate(80) changes its reading.
        assertEquals("72", screen.findViewById<TextView>(R.id.tv_average_heart_ate).text.toString())
        band.heartRate(80)
        pass(60.0)
        // One sample at the start plus 12 more over 60 s, one per five seconds, makes 13; 60.5 s
        // into a five-minute run leaves 4 shown.
        assertEquals(13, heartRateRequests())
        assertEquals("80", screen.findViewById<TextView>(R.id.tv_average_heart_ate).text.toString())
        assertEquals("4", screen.findViewById<TextView>(R.id.tv_time_left).text.toString())
    }

    @Test
    fun aHeartRateCommandTheBandRefusedLeavesTheSamplesToTheirOwnAnswers() {
        val screen = trainingScreen("90", "60", "5", "6", cpm, band)
        // The Robolectric shadow of the band's last opened GATT link, whose write result can be
        // forced.
        val link = shadowOf(shadowOf(band.device()).bluetoothGatts.last())
        // the band's link refuses the "start measuring" write that starting sends
        link.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN)
        bench.tap(screen.findViewById(R.id.ll_begin))
        // Only writes made during the start tap are refused; later sampling writes succeed.
        link.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS)

        pass(0.5)
        assertEquals(1, heartRateRequests())
        assertEquals("72", screen.findViewById<TextView>(R.id.tv_average_heart_ate).text.toString())
        band.heartRate(80)
        pass(5.0)
        // A sample within the next 5 s still carries the new reading.
        assertEquals("80", screen.findViewById<TextView>(R.id.tv_average_heart_ate).text.toString())
    }

    @Test
    fun pauseAndContinueTellTheUnitAndExtendAndFlexSendTheirCommands() {
        val screen = trainingScreen("90", "60", "5", "6", cpm, band)
        bench.tap(screen.findViewById(R.id.ll_begin))
        pass(2.0)
        val pause = screen.findViewById<ImageView>(R.id.iv_train_pause_or_continue)
        bench.tap(pause)
        // Pause sends k, the same letter as start, and swaps the icon to continue.
        assertEquals(listOf("k", "k"), cpm.commands())
        assertEquals(R.mipmap.ic_train_continue, art(pause))
        val samples = heartRateRequests()
        pass(30.0)
        // No heart-rate requests go out while paused.
        assertEquals(samples, heartRateRequests())

        bench.tap(pause)
        assertEquals(R.mipmap.ic_train_pause, art(pause))
        pass(3.5)
        // After continuing, a new sample goes out within 3.5 s.
        assertEquals(samples + 1, heartRateRequests())

        bench.tap(screen.findViewById(R.id.iv_train_extend))
        bench.tap(screen.findViewById(R.id.iv_train_flexion))
        // Continue sends a third k; extend and flex send i and j.
        assertEquals(listOf("k", "k", "k", "i", "j"), cpm.commands())
    }

    @Test
    fun musicCuesPlayAtTheMilestonesUntilSwitchedOff() {
        val screen = trainingScreen("90", "60", "5", "6", cpm)
        bench.tap(screen.findViewById(R.id.ll_begin))
        pass(0.5)
        // Cue 1 plays at the start, and cue 2 follows by 75.5 s.
        assertEquals(listOf(1), played())
        pass(75.0)
        assertEquals(listOf(1, 2), played())

        val toggle = screen.findViewById<ImageView>(R.id.iv_music)
        bench.tap(toggle)
        assertEquals(R.mipmap.ic_music_closed, art(toggle))
        val heard = sounds.size
        pass(80.0)
        // With the toggle on its closed icon, no new player is made over the next 80 s.
        assertEquals(heard, sounds.size)
    }

    @Test
    fun stoppingByHandBeforeFiveMinutesIsRefusedWithItsMessage() {
        val screen = trainingScreen("90", "60", "5", "6", cpm)
        bench.tap(screen.findViewById(R.id.ll_begin))
        pass(60.0)
        bench.tap(screen.findViewById(R.id.iv_train_stop))
        // The stop tap sends k before the dialog asks; button1 is its positive button.
        assertEquals(listOf("k", "k"), cpm.commands())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        host.settle()
        // At 60 s the run is under five minutes, so the app returns to MainActivity and saves
        // nothing.
        assertEquals("此次训练时长小于5分钟，数据无效，下次加油哦！", ShadowToast.getTextOfLatestToast())
        assertTrue(host.top() is MainActivity)
        assertEquals(0, savedTrainings().size())
    }

    @Test
    fun stoppingByHandAfterFiveMinutesSavesTheWholeMinutesRun() {
        val screen = trainingScreen("90", "60", "10", "6", cpm)
        bench.tap(screen.findViewById(R.id.ll_begin))
        // 390 s is 6.5 minutes of a 10-minute run; the saved length is 6, the whole minutes.
        pass(390.0)
        bench.tap(screen.findViewById(R.id.iv_train_stop))
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        host.waitUntil { host.top()?.let { shown(it) } is TrainSummarySingleFragment }
        val saved = savedTrainings()
        assertEquals("6", saved[0].asJsonObject.get("trainLength").asString)
    }

    @Test
    fun leavingTheScreenDuringARunEndsItsCountdownAndSavesNothing() {
        val screen = trainingScreen("90", "60", "5", "6", cpm)
        bench.tap(screen.findViewById(R.id.ll_begin))
        pass(60.0)
        bench.tap(screen.findViewById(R.id.iv_left))
        val parameters = host.top()
        assertTrue(shown(parameters) is InputParamFragment)
        // 250 s more takes the run past five minutes, yet the parameter screen stays on top and
        // nothing is saved.
        pass(250.0)
        host.settle()
        assertSame(parameters, host.top())
        assertEquals(0, savedTrainings().size())
    }

    @Test
    fun whenTheCountdownEndsTheTrainingIsSavedAndItsSummaryShowsToday() {
        val screen = trainingScreen("90", "60", "5", "6", cpm, band)
        bench.tap(screen.findViewById(R.id.ll_begin))
        // 301 s passes the five-minute countdown; the save and summary are awaited with waitUntil
        // rather than a fixed time.
        pass(301.0)
        host.waitUntil { host.top()?.let { shown(it) } is TrainSummarySingleFragment }

        val saved = savedTrainings()
        assertEquals(1, saved.size())
        val training = saved[0].asJsonObject
        assertEquals(1, training.get("position").asInt)
        // Both rates are 72, since the band's reading never changed in this run.
        assertEquals("72", training.get("maxRate").asString)
        assertEquals("72", training.get("averageRate").asString)

        val summary = shown(host.top()).view!!
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the + 1; the date parts are joined by colons and
        // followed by a space.
        assertTrue(summary.findViewById<TextView>(R.id.tv_data).text.startsWith(
                "${now[Calendar.YEAR]}:${now[Calendar.MONTH] + 1}:${now[Calendar.DAY_OF_MONTH]} "))
        assertEquals("肩关节", summary.findViewById<TextView>(R.id.tv_position).text.toString())
    }
}
