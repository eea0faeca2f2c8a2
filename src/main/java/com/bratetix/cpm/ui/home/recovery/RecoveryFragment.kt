/*
 * Runs one training session for a connected device. The user sets extension and flexion angles,
 * run time and speed, and can request recommended values from three assessment choices. Starting
 * the session runs a per-second countdown that drives a frame animation, milestone sound clips and
 * periodic heart rate sampling. The parameter entity arrives through the fragment arguments that
 * open writes, and onCreate and initView turn it into input values, limits and mTrainData fields.
 * trainStatus goes from INIT to RUN on start, toggles between RUN and PAUSE from the pause button,
 * and becomes STOP on the stop button or when the countdown reaches zero. A finished run gets its
 * heart rate figures, goes to the presenter for saving and opens the summary screen.
 */
package com.bratetix.cpm.ui.home.recovery

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bratetix.cpm.BuildConfig
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.entity.RecommendResp
import com.bratetix.cpm.ui.home.recovery.entity.CPMParamEntity
import com.bratetix.cpm.ui.home.recovery.view.ChoiceParamView
import com.bratetix.cpm.ui.home.recovery.view.InputParamView
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayItemResp
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.TrainSummarySingleFragment
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.holder.utils.setTvOnlyRead
import com.dorrorel.lib.rx.async

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.max

import nucleus5.factory.RequiresPresenter

/**
 * The annotation names RecoveryPresenter as the presenter type. Implementing RecoveryInteractor
 * lets that presenter report recommendation and save results back through the on... callbacks near
 * the end of the class.
 */
@RequiresPresenter(RecoveryPresenter::class)
class RecoveryFragment : BaseFragement<RecoveryPresenter>(), RecoveryInteractor {
    private val mIvBack: ImageView by bindView(R.id.iv_left)
    private val mTvTitle: TextView by bindView(R.id.tv_title)
    private val mIvMusic: ImageView by bindView(R.id.iv_music)
    /**
     * Shows the most recent heart rate reply exactly as mRateCallback receives it. The maximum and
     * average are computed only when a run ends, in calculateHeartRate.
     */
    private val mTvAverageHeartRate: TextView by bindView(R.id.tv_average_heart_ate)

    /**
     * Internal, so other classes in the module can reach it. It shows remaining time in whole
     * minutes, rounded up by the countdown, while the timer itself counts seconds.
     */
    internal val mTvTimeLeft: TextView by bindView(R.id.tv_time_left)

    /**
     * Holds the three assessment groups below. It stays hidden until the first tap on the plan
     * button and is hidden again for good by hideRecoveryPlan when training starts.
     */
    private val mLlRecoveryPlan: LinearLayout by bindView(R.id.ll_recovery_plan)
    private val mTvRecoveryPlan: TextView by bindView(R.id.tv_recovery_plan)
    private val mIvRecoveryPlan: ImageView by bindView(R.id.iv_recovery_plan)

    /**
     * The first of three option groups, each with three choices. The chosen index goes into
     * postoperativeTimeIndex, muscleIndex or romIndex, and the selected state of the views is what
     * checkRecoveryPlayNet reads.
     */
    private val mTvPostoperativeTime1: TextView by bindView(R.id.tv_postoperative_time_1)
    private val mTvPostoperativeTime2: TextView by bindView(R.id.tv_postoperative_time_2)
    private val mTvPostoperativeTime3: TextView by bindView(R.id.tv_postoperative_time_3)

    private val mTvMuscleWeak: TextView by bindView(R.id.tv_muscle_weak)
    private val mTvMuscleMid: TextView by bindView(R.id.tv_muscle_mid)
    private val mTvMuscleHigh: TextView by bindView(R.id.tv_muscle_high)

    private val mTvRomWeak: TextView by bindView(R.id.tv_rom_weak)
    private val mTvRomMid: TextView by bindView(R.id.tv_rom_mid)
    private val mTvRomHigh: TextView by bindView(R.id.tv_rom_high)

    //参数部分
    private val mEtExtendedAnge: InputParamView by bindView(R.id.et_extended_ange)
    internal val mEtFlexionAnge: InputParamView by bindView(R.id.et_flexion_ange)
    internal val mEtRunTime: InputParamView by bindView(R.id.et_run_time)
    internal val mEtRunSpeed: InputParamView by bindView(R.id.et_run_speed)
    private val mTvLow: TextView by bindView(R.id.tv_controlling_moment_low)
    private val mTvMid: TextView by bindView(R.id.tv_controlling_moment_mid)
    private val mTvHeight: TextView by bindView(R.id.tv_controlling_moment_height)
    private val mCpvMoment: ChoiceParamView by bindView(R.id.cpv_moment)
    private val mTvModeNormal: TextView by bindView(R.id.tv_controlling_mode_normal)
    private val mTvModeSpeed: TextView by bindView(R.id.tv_controlling_mode_speed)
    private val mTvModeAnge: TextView by bindView(R.id.tv_controlling_mode_ange)
    private val mCpvMode: ChoiceParamView by bindView(R.id.cpv_mode)

    //开始训练
    private val mLlBegin: LinearLayout by bindView(R.id.ll_begin)

    //控制训练
    private val mLlControll: LinearLayout by bindView(R.id.ll_controll)
    private val mIvTrainExtend: ImageView by bindView(R.id.iv_train_extend)
    private val mIvTrainFlexion: ImageView by bindView(R.id.iv_train_flexion)
    private val mIvTrainPauseOrContinue: ImageView by bindView(R.id.iv_train_pause_or_continue)
    private val mIvTrainStop: ImageView by bindView(R.id.iv_train_stop)

    //加载条
    private val mPb: ProgressBar by bindView(R.id.pb)

    //动画
    private val mIvGif: ImageView by bindView(R.id.iv_gif)

    /**
     * The one live player. playMusic replaces it at each countdown milestone, and stopMusic stops
     * and releases it and clears the field.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * When false, the countdown skips milestone playback entirely. The music icon flips it, and
     * only turning it off stops a clip already playing.
     */
    private var enableMusic: Boolean = true

    /**
     * The record built up during the session: type, time, the four parameters as strings, heart
     * rate list, maximum and average. It goes to presenter.saveTrain and to the summary screen.
     */
    private var mTrainData: TrainDayResp = TrainDayResp()
    /**
     * Gets one entry per heart rate reply. Each entry pairs elapsed seconds with the reply text,
     * and calculateHeartRate reads these entries at the end.
     */
    private var mTrainItem: MutableList<TrainDayItemResp> = mutableListOf<TrainDayItemResp>()

    /**
     * Null when the arguments lack an entity of this type. Every read then falls back to the
     * defaults given at each use.
     */
    private var mParam: CPMParamEntity? = null

    /**
     * Kept so hideDialog can dismiss a confirmation that is still showing, both on a repeated stop
     * and when the view is destroyed.
     */
    private var mDialogStop: AlertDialog? = null
    /**
     * INIT until start, RUN while counting, PAUSE while the timer is disposed, STOP after a stop
     * request. The pause button acts only in RUN or PAUSE.
     */
    internal var trainStatus = TrainStatus.INIT
    private var mAnimationDrawable: AnimationDrawable? = null
    /**
     * Index of the chosen postoperative time option, sent with the recommendation request.
     * hideRecoveryPlan later stores 9 here.
     */
    private var postoperativeTimeIndex: Int = 0
    private var muscleIndex: Int = 0
    private var romIndex: Int = 0

    /**
     * Handle of the running countdown. startCountDown always disposes the previous one first, so
     * at most one timer drives mCurruntRunTime.
     */
    private var mTimerDis: Disposable? = null
    /**
     * Tick spacing, in seconds, for label refreshes and heart rate requests. It is set only while
     * still 0, so the first countdown fixes it. A 3600 second run gives 60, and later restarts
     * from a pause keep that 60.
     */
    private var mInterval = 0L
    /**
     * Remaining seconds. The countdown's map step rewrites it every tick, and resume or a declined
     * stop restarts the timer from this value.
     */
    internal var mCurruntRunTime = 0L
    /**
     * Run length in seconds, set from the run time input in minutes. Elapsed time everywhere is
     * this minus mCurruntRunTime.
     */
    internal var mTotalRunTime = 0L

    /**
     * Receives heart rate replies requested by saveHeartRate.
     */
    private val mRateCallback = object : CpmConnectUtils.RateCallback {
        override fun onResult(data: String) {
            Logger.t("recoveryFragment").d("recoveryFragment mRateCallback data= " + data)
            mTvAverageHeartRate.text = data
            // The first field is elapsed seconds. With 3600 total and 3540 remaining the entry is
            // recorded at "60".
            val resp = TrainDayItemResp((mTotalRunTime - mCurruntRunTime).toString(), data)
            mTrainItem.add(resp)
        }
    }

    /**
     * Milliseconds per animation frame. With 90 frames, one loop of the first animation lasts 18
     * seconds.
     */
    private val GIF_FRAME_DURATION: Int = 200

    companion object {
        private var KEY_CPM_PARAM = "cpmParam"
        /**
         * The only way shown here to pass parameters in. The entity travels as a Serializable
         * under KEY_CPM_PARAM, and TranslucentActivity hosts this fragment by class name.
         */
        fun open(context: ContextHelper, data: CPMParamEntity) {
            val bundle = Bundle()
            bundle.putSerializable(KEY_CPM_PARAM, data)
            TranslucentActivity.open(context, RecoveryFragment::class.java.name, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display on while this screen's activity window is showing, so the countdown
        // stays visible during a session.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The safe cast yields null for a missing or differently typed argument, and no exception
        // is thrown.
        mParam = arguments?.getSerializable(KEY_CPM_PARAM) as? CPMParamEntity
        // Built here, before any view exists, from the fragment's context. A type of 0 or a
        // missing type picks the first frame set.
        mAnimationDrawable = createAnimationDrawablel(context, mParam?.type?:0)

        // Type and time go into the record first. The record is then given the cleared list that
        // mRateCallback appends to during the run.
        mTrainData.setType(mParam?.type)
        mTrainData.setDataTime()
        mTrainItem.clear()
        mTrainData.trainDayList = mTrainItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_recovery, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops heart rate replies and the countdown, closes a pending stop dialog so it does not
        // outlive the view, and releases the current player.
        CpmConnectUtils.setRateEnable(false)
        stopCountDown()
        hideDialog()
        stopMusic()
    }

    private fun initView() {
        // Turning music off stops the current clip at once. Turning it on only swaps the icon, and
        // sound resumes at the next milestone.
        mIvMusic.setOnClick(100) {
            if (enableMusic) {
                mIvMusic.setImageResource(R.mipmap.ic_music_closed)
                stopMusic()
            } else {
                mIvMusic.setImageResource(R.mipmap.ic_music)
            }
            enableMusic = !enableMusic
        }

        // The drawable is only attached here. It starts and stops with training, pause and resume.
        mIvGif.setImageDrawable(mAnimationDrawable)

        mIvBack.setOnClick {
            finish()
        }

        mTvTitle.text = mParam?.title

        // The plan button starts selected. The first tap clears it, and it is selected again when
        // all three groups have a choice.
        mTvRecoveryPlan.isSelected = true

        // Limits depend on the session type. Type 2 allows extension up to 112 and flexion 8 to
        // 120, and any other type allows 142 and 8 to 150. The limits are set before the values,
        // so each value is applied against its type's range.
        if (mParam?.type == 2) {
            mEtExtendedAnge.setMaxValue(112)
            mEtFlexionAnge.setMaxValue(120)
            mEtFlexionAnge.setMinValue(8)
        } else {
            mEtExtendedAnge.setMaxValue(142)
            mEtFlexionAnge.setMaxValue(150)
            mEtFlexionAnge.setMinValue(8)
        }

        // Defaults apply per field when mParam or that field is null: extension 90, flexion 60,
        // run time 60 minutes, speed 6.
        mEtExtendedAnge.value = mParam?.extendedAnge ?: 90
        mEtFlexionAnge.value = mParam?.flexionAnge ?: 60
        mEtRunTime.value = mParam?.runTime ?: 60
        // Minutes become seconds. A run time of 60 gives 3600 for both counters, and the label
        // shows 60.
        mCurruntRunTime = mEtRunTime.value.toLong() * 60
        mTotalRunTime = mCurruntRunTime

        mTvTimeLeft.text = (mCurruntRunTime / 60).toString()

        mEtRunSpeed.value = mParam?.runSpeed ?: 6

        // Each input listener copies the view's current value into the matching mTrainData string.
        // Its failure callback shows a "data sync failed" message and changes nothing else.
        mEtExtendedAnge.setInputParamListener(object : InputParamView.InputParamListener {
            override fun onValueChange(value: Int) {
                mTrainData.stretchAngle = mEtExtendedAnge.value.toString()
            }

            override fun onValueFail() {
                show("数据同步失败")
            }
        })

        mEtFlexionAnge.setInputParamListener(object : InputParamView.InputParamListener {
            override fun onValueChange(value: Int) {
                mTrainData.bucklingAngle = mEtFlexionAnge.value.toString()
            }

            override fun onValueFail() {
                show("数据同步失败")
            }
        })

        mEtRunTime.setInputParamListener(object : InputParamView.InputParamListener {
            override fun onValueChange(value: Int) {
                mTrainData.trainLength = mEtRunTime.value.toString()
                // Changing run time resets both counters and the label together, so elapsed time
                // stays 0 until training starts.
                mCurruntRunTime = mEtRunTime.value.toLong() * 60
                mTotalRunTime = mCurruntRunTime
                mTvTimeLeft.text = (mCurruntRunTime / 60).toString()
            }

            override fun onValueFail() {
                show("数据同步失败")
            }
        })

        mEtRunSpeed.setInputParamListener(object : InputParamView.InputParamListener {
            override fun onValueChange(value: Int) {
                mTrainData.runningVelocity = mEtRunSpeed.value.toString()
            }

            override fun onValueFail() {
                show("数据同步失败")
            }
        })
        // Runs after the listeners are attached, so the record holds all four values even if the
        // user never edits them.
        saveParam()

        // The choice view starts at mParam's moment, or 1 by default. Its listener is the only
        // path shown that writes controllingMoment back into mParam.
        mCpvMoment.setCurrentIndex(mParam?.controllingMoment ?: 1)
        mCpvMoment.setChoiceParamListener(object : ChoiceParamView.ChoiceParamListener {
            override fun onValueChange(value: Int) {
                mParam?.controllingMoment = value
            }

            override fun onValueFail() {
                show("数据同步失败")
            }
        })
        // The text options mirror the same index in their highlight. Tapping them changes only the
        // highlight, not mParam or the choice view.
        updateControllingMoment(mParam?.controllingMoment ?: 1)
        mTvLow.setOnClick(100) {
            updateControllingMoment(0)
        }
        mTvMid.setOnClick(100) { updateControllingMoment(1) }
        mTvHeight.setOnClick(100) { updateControllingMoment(2) }

        // Same pattern as the moment group, with 2 as the default mode index.
        mCpvMode.setCurrentIndex(mParam?.controllingMode ?: 2)
        mCpvMode.setChoiceParamListener(object : ChoiceParamView.ChoiceParamListener {
            override fun onValueChange(value: Int) {
                mParam?.controllingMode = value
            }

            override fun onValueFail() {
                show("数据同步失败")
            }
        })
        // Mode text taps also change only the highlight.
        updateControllingMode(mParam?.controllingMode ?: 2)
        mTvModeNormal.setOnClick(100) { updateControllingMode(0) }
        mTvModeSpeed.setOnClick(100) { updateControllingMode(1) }
        mTvModeAnge.setOnClick(100) { updateControllingMode(2) }

        // First tap opens the plan options; once all options are chosen the button requests a recommendation
        mTvRecoveryPlan.setOnClick(200) {
            // The button text doubles as its state. It keeps the initial label until
            // checkRecoveryPlayNet switches it to the "start assessment" text.
            if (mTvRecoveryPlan.text.equals("康复方案")) {
                if (mLlRecoveryPlan.visibility != View.VISIBLE) {
                    mLlRecoveryPlan.visibility = View.VISIBLE
                    mTvRecoveryPlan.isSelected = false
                }
            } else {
                // Sends the three stored indices. The answer arrives in onRecommendSuccess or
                // onRecommendFail, and the progress bar shown here is hidden by the failure path.
                presenter.getRecommendParam(postoperativeTimeIndex, muscleIndex, romIndex)
                mTvRecoveryPlan.isSelected = false
                showProgress()
            }

        }
        // Every option tap records its index, then rechecks whether all three groups now have a
        // selection.
        mTvPostoperativeTime1.setOnClick(100) {
            updatePostoperativeTime(0)
            checkRecoveryPlayNet()
        }
        mTvPostoperativeTime2.setOnClick(100) {
            updatePostoperativeTime(1)
            checkRecoveryPlayNet()
        }
        mTvPostoperativeTime3.setOnClick(100) {
            updatePostoperativeTime(2)
            checkRecoveryPlayNet()
        }
        mTvMuscleWeak.setOnClick(100) {
            updateMuscle(0)
            checkRecoveryPlayNet()
        }
        mTvMuscleMid.setOnClick(100) {
            updateMuscle(1)
            checkRecoveryPlayNet()
        }
        mTvMuscleHigh.setOnClick(100) {
            updateMuscle(2)
            checkRecoveryPlayNet()
        }
        mTvRomWeak.setOnClick(100) {
            updateRom(0)
            checkRecoveryPlayNet()
        }
        mTvRomMid.setOnClick(100) {
            updateRom(1)
            checkRecoveryPlayNet()
        }
        mTvRomHigh.setOnClick(100) {
            updateRom(2)
            checkRecoveryPlayNet()
        }

        // Starting is refused inside startTraining when the run time is under five minutes, and
        // the screen then stays in INIT.
        mLlBegin.setOnClick(500) {
            startTraining()
        }

        // The extend and flexion buttons hand their taps to shared action objects and do not
        // change trainStatus here.
        mIvTrainExtend.setOnClick(500, OrderIAction)

        mIvTrainFlexion.setOnClick(500, OrderJAction)

        mIvTrainPauseOrContinue.setOnClick(500) {
            // The connection flag is checked on every tap. In INIT or STOP a connected tap does
            // nothing.
            if (CpmConnectUtils.bleConnectSuccess) {
                when (trainStatus) {
                    TrainStatus.RUN, TrainStatus.PAUSE -> {
                        PauseOrContinueAction(this).invoke()
                    }
                    else -> {
                    }
                }
            } else {
                // Without a connection the user is told to set up the device again and
                // MainActivity is started. trainStatus and the timer are left as they are.
                show("设备连接失败，请重新设置吧")
                goMain()
            }
        }

        // The stop order is sent before the confirmation dialog appears, whatever the current
        // trainStatus, and its reply is ignored.
        mIvTrainStop.setOnClick(500) {
            CpmConnectUtils.orderCpm("k", object : CpmConnectUtils.OrderCallback {
                override fun onResult(resp: String) {
                }
            })
            stopTraining()
        }
    }

    /**
     * Copies the four input values into the record as strings. Internal, so classes in the module
     * can refresh the record from the inputs.
     */
    internal fun saveParam() {
        mTrainData.stretchAngle = mEtExtendedAnge.value.toString()
        mTrainData.bucklingAngle = mEtFlexionAnge.value.toString()
        mTrainData.trainLength = mEtRunTime.value.toString()
        mTrainData.runningVelocity = mEtRunSpeed.value.toString()
    }

    /**
     * Dismisses only a dialog that is showing. The instance stays in mDialogStop and is replaced
     * on the next stop.
     */
    private fun hideDialog() {
        mDialogStop?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Everything before the branch freezes the session: the state becomes STOP, heart rate replies
     * are disabled, and the animation, timer and any earlier dialog are stopped. The dialog's "no"
     * answer then has a frozen run to resume from.
     */
    private fun stopTraining(isNomal: Boolean = false) {
        trainStatus = TrainStatus.STOP
        CpmConnectUtils.setRateEnable(false)

        mAnimationDrawable?.stop()
        stopCountDown()
        hideDialog()

        // True only from the countdown reaching zero. The run then counts as complete and is saved
        // without asking.
        if (isNomal) {
            stopRealTraining()
        } else {
            // Without a context no dialog is built, and the screen stays in STOP with the timer
            // stopped.
            context?.let {
                mDialogStop = AlertDialog.Builder(it)
                        .setMessage("是否停止训练，停止训练数据将传到云端")
                        .setPositiveButton("是") { _, _ ->
                            val elapsedTime = mTotalRunTime - mCurruntRunTime
                            // Validity depends on elapsed seconds, not remaining ones. A total of
                            // 3600 with 3400 remaining gives 200, under 300, so nothing is saved
                            // and the user goes back to the main screen. On a valid run,
                            // trainLength becomes the elapsed whole minutes, the unit it holds
                            // elsewhere in this class (the minute value of mEtRunTime).
                            if (elapsedTime >= 5 * 60) {
                                mTrainData.trainLength = (elapsedTime / 60).toString()
                                stopRealTraining()
                            } else {
                                show("此次训练时长小于5分钟，数据无效，下次加油哦！")
                                goMain()
                            }
                        }
                        .setNegativeButton("否") { _, _ ->
                            trainStatus = TrainStatus.RUN
                            // The "no" answer restores the pause icon, the animation and the
                            // countdown from the remaining seconds, and sends the same order as
                            // the stop button.
                            mIvTrainPauseOrContinue.setImageResource(R.mipmap.ic_train_pause)
                            mAnimationDrawable?.start()
                            startCountDown(mCurruntRunTime)
                            CpmConnectUtils.orderCpm("k", object : CpmConnectUtils.OrderCallback {
                                override fun onResult(resp: String) {
                                }
                            })
                        }
                        // Only the two answers leave the STOP state, so the dialog cannot be
                        // dismissed without one.
                        .setCancelable(false)
                        .create()
                mDialogStop?.show()
            }
        }
    }

    /**
     * Heart rate figures are computed first, so the record is complete when it is saved and when
     * the summary screen opens.
     */
    private fun stopRealTraining() {
        calculateHeartRate()
        presenter.saveTrain(mTrainData)
        TrainSummarySingleFragment.open(this, mTrainData)
    }

    /**
     * Opens MainActivity with the animType extra set to BaseFragement.ALPHA.
     */
    private fun goMain() {
        val intent = Intent()
        intent.setClass(context, MainActivity::class.java)
        intent.putExtra("animType", BaseFragement.ALPHA)
        startActivity(intent)
    }

    /**
     * Internal, for callers in the module. Disposing the timer keeps mCurruntRunTime at the last
     * tick, and resumeTraining continues from there.
     */
    internal fun pauseTraining() {
        trainStatus = TrainStatus.PAUSE
        mIvTrainPauseOrContinue.setImageResource(R.mipmap.ic_train_continue)

        mAnimationDrawable?.stop()
        stopCountDown()
    }

    /**
     * Restarts the countdown from the remaining seconds. mInterval is already set, so refresh and
     * sampling keep their original spacing.
     */
    internal fun resumeTraining() {
        trainStatus = TrainStatus.RUN
        mIvTrainPauseOrContinue.setImageResource(R.mipmap.ic_train_pause)

        mAnimationDrawable?.start()
        startCountDown(mCurruntRunTime)
    }

    private fun startTraining() {
        // A total below 300 seconds, for example a run time of 4 minutes giving 240, only shows a
        // message and changes no state.
        if (mTotalRunTime < 5 * 60) {
            show("运行时间小于5分钟是无效训练哦，请重新设置运行时间！")
            return
        }
        // Heart rate replies are enabled before the first tick, since that first tick already
        // requests a reading.
        CpmConnectUtils.setRateEnable(true)

        trainStatus = TrainStatus.RUN
        mLlBegin.visibility = View.GONE
        mLlControll.visibility = View.VISIBLE

        // The assessment panel is removed and reset so it cannot request new values mid-run. The
        // inputs and choice views below are switched to read-only.
        hideRecoveryPlan()

        mEtExtendedAnge.setOnlyRead()
        mEtFlexionAnge.setOnlyRead()
        mEtRunTime.setOnlyRead()
        mEtRunSpeed.setOnlyRead()

        mTvLow.setTvOnlyRead()
        mTvMid.setTvOnlyRead()
        mTvHeight.setTvOnlyRead()
        mCpvMoment.setOnlyRead()

        mTvModeNormal.setTvOnlyRead()
        mTvModeSpeed.setTvOnlyRead()
        mTvModeAnge.setTvOnlyRead()
        mCpvMode.setOnlyRead()

        // The first tick arrives immediately with the full count, so milestone 1, the label and
        // the first heart rate request happen at once.
        startCountDown(mCurruntRunTime)
        mAnimationDrawable?.start()

        // The same one-letter order is sent on start, on stop and on a declined stop, and its
        // reply is ignored.
        CpmConnectUtils.orderCpm("k", object : CpmConnectUtils.OrderCallback {
            override fun onResult(resp: String) {
            }
        })
    }

    /**
     * Falls back to true when no parameter entity was passed.
     */
    private fun isCpmU() = mParam?.isCpmU() ?: true

    /**
     * Highlights one moment option: 0 is low, 2 is high, and any other value is middle.
     */
    @Deprecated("不再使用")
    private fun updateControllingMoment(type: Int) {
        when (type) {
            0 -> {
                mTvLow.isSelected = true
                mTvMid.isSelected = false
                mTvHeight.isSelected = false
            }
            2 -> {
                mTvLow.isSelected = false
                mTvMid.isSelected = false
                mTvHeight.isSelected = true
            }
            else -> {
                mTvLow.isSelected = false
                mTvMid.isSelected = true
                mTvHeight.isSelected = false
            }
        }
    }

    /**
     * Highlights one mode option: 0 is normal, 1 is speed, and any other value is angle.
     */
    @Deprecated("不再使用")
    private fun updateControllingMode(type: Int) {
        when (type) {
            0 -> {
                mTvModeNormal.isSelected = true
                mTvModeSpeed.isSelected = false
                mTvModeAnge.isSelected = false
            }
            1 -> {
                mTvModeNormal.isSelected = false
                mTvModeSpeed.isSelected = true
                mTvModeAnge.isSelected = false
            }
            else -> {
                mTvModeNormal.isSelected = false
                mTvModeSpeed.isSelected = false
                mTvModeAnge.isSelected = true
            }
        }
    }

    /**
     * Selects the postoperative time option; any other index clears the selection.
     */
    private fun updatePostoperativeTime(type: Int) {
        // The index is stored as given, so the 9 from hideRecoveryPlan ends up here while every
        // option is cleared.
        postoperativeTimeIndex = type
        when (type) {
            0 -> {
                mTvPostoperativeTime1.isSelected = true
                mTvPostoperativeTime2.isSelected = false
                mTvPostoperativeTime3.isSelected = false
            }
            1 -> {
                mTvPostoperativeTime1.isSelected = false
                mTvPostoperativeTime2.isSelected = true
                mTvPostoperativeTime3.isSelected = false
            }
            2 -> {
                mTvPostoperativeTime1.isSelected = false
                mTvPostoperativeTime2.isSelected = false
                mTvPostoperativeTime3.isSelected = true
            }
            else -> {
                mTvPostoperativeTime1.isSelected = false
                mTvPostoperativeTime2.isSelected = false
                mTvPostoperativeTime3.isSelected = false
            }
        }
    }

    /**
     * Selects the muscle strength option; any other index clears the selection.
     */
    private fun updateMuscle(type: Int) {
        muscleIndex = type
        when (type) {
            0 -> {
                mTvMuscleWeak.isSelected = true
                mTvMuscleMid.isSelected = false
                mTvMuscleHigh.isSelected = false
            }
            1 -> {
                mTvMuscleWeak.isSelected = false
                mTvMuscleMid.isSelected = true
                mTvMuscleHigh.isSelected = false
            }
            2 -> {
                mTvMuscleWeak.isSelected = false
                mTvMuscleMid.isSelected = false
                mTvMuscleHigh.isSelected = true
            }
            else -> {
                mTvMuscleWeak.isSelected = false
                mTvMuscleMid.isSelected = false
                mTvMuscleHigh.isSelected = false
            }
        }
    }

    /**
     * Selects the range of motion option; any other index clears the selection.
     */
    private fun updateRom(type: Int) {
        romIndex = type
        when (type) {
            0 -> {
                mTvRomWeak.isSelected = true
                mTvRomMid.isSelected = false
                mTvRomHigh.isSelected = false
            }
            1 -> {
                mTvRomWeak.isSelected = false
                mTvRomMid.isSelected = true
                mTvRomHigh.isSelected = false
            }
            2 -> {
                mTvRomWeak.isSelected = false
                mTvRomMid.isSelected = false
                mTvRomHigh.isSelected = true
            }
            else -> {
                mTvRomWeak.isSelected = false
                mTvRomMid.isSelected = false
                mTvRomHigh.isSelected = false
            }
        }
    }

    /**
     * Only ever switches the button forward to its request state. A group never loses its
     * selection through taps, so nothing here needs to switch it back.
     */
    private fun checkRecoveryPlayNet() {

        val p1 = mTvPostoperativeTime1.isSelected || mTvPostoperativeTime2.isSelected || mTvPostoperativeTime3.isSelected
        val p2 = mTvMuscleWeak.isSelected || mTvMuscleMid.isSelected || mTvMuscleHigh.isSelected
        val p3 = mTvRomWeak.isSelected || mTvRomMid.isSelected || mTvRomHigh.isSelected

        if (p1 && p2 && p3) {
            mTvRecoveryPlan.isSelected = true
            mTvRecoveryPlan.text = "开始测评"
        }
    }

    private fun hideRecoveryPlan() {
        // Disabling as well as hiding keeps the button from sending a request after training
        // starts.
        mTvRecoveryPlan.isEnabled = false
        mTvRecoveryPlan.visibility = View.GONE
        mIvRecoveryPlan.visibility = View.GONE
        mLlRecoveryPlan.visibility = View.GONE

        mTvRecoveryPlan.isSelected = true
        mTvRecoveryPlan.text = "康复方案"

        // Any index outside 0 to 2 takes the else branch, so 9 clears every option in all three
        // groups.
        updatePostoperativeTime(9)
        updateMuscle(9)
        updateRom(9)
    }

    /**
     * The bar is shown when a recommendation is requested. hideProgress is internal so code
     * outside this class can hide it when the sync finishes.
     */
    private fun showProgress() {
        mPb.visibility = View.VISIBLE
    }

    internal fun hideProgress() {
        mPb.visibility = View.GONE
    }

    override fun onRecommendSuccess(data: RecommendResp?) {
        // Each value is stepped on the device in turn: the extended angle here, then flexion angle,
        // run time and speed in ExtendedAngleSyncListener, which also resets the countdown base.
        mEtExtendedAnge.syncParam(data?.stretchAngle ?: mEtExtendedAnge.value, ExtendedAngleSyncListener(this, data))
    }

    /**
     * A failed request shows the presenter's message and ends the progress display. The plan
     * button keeps its request text, so the user can tap it again.
     */
    override fun onRecommendFail(msg: String?) {
        show(msg)
        hideProgress()
    }

    /**
     * Confirms the save started in stopRealTraining. By then the summary screen has already been
     * opened.
     */
    override fun onSaveSuccess() {
        show("数据上传成功")
    }

    override fun onSaveFail(msg: String?) {
        show(msg)
    }

    /**
     * Counts down from count seconds and stops any previous timer first. Callers pass the full
     * total on start and the remaining seconds on resume or a declined stop.
     */
    private fun startCountDown(count: Long) {
        stopCountDown()
        // Only the first call sets the spacing. With 3600 seconds, mInterval is 60, and a later
        // resume at 1234 remaining keeps 60 instead of 20.
        if (mInterval == 0L) {
            mInterval = count / 60
        }
        // Emits 0 up to count, count + 1 ticks in all. The map step writes the remaining seconds
        // into the field and emits Unit, so the subscriber reads mCurruntRunTime rather than the
        // item. With count 3600 the field goes 3600, 3599 and so on down to 0.
        val observable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1)
                .map { mCurruntRunTime = count - it }

        mTimerDis = observable.async().subscribe({
            if (enableMusic) {
                // Milestones use integer division of the total. For 3600 that is 3600, 2700, 1800,
                // 900 and 0. For 1000 it is 1000, 750, 500, 250 and 0. Resuming starts below the
                // total, so clip 1 plays only on the first start.
                if (mCurruntRunTime == mTotalRunTime) {//1
                    playMusic(1)
                } else if (mCurruntRunTime == mTotalRunTime / 4 * 3) {//0.75
                    playMusic(2)
                } else if (mCurruntRunTime == mTotalRunTime / 2) {//0.5
                    playMusic(3)
                } else if (mCurruntRunTime == mTotalRunTime / 4) {//0.25
                    playMusic(4)
                } else if (mCurruntRunTime == 0L) {
                    playMusic(5)
                }
            }
            // Checked after playback, so the final clip starts before stopTraining(true) saves the
            // run. stopTraining does not stop the music.
            if (mCurruntRunTime == 0L) {
                stopTraining(true)
            }
            // Refreshes the label and requests heart rate on every mInterval boundary, but not at
            // 0. The label rounds up: 3540 gives (3540 + 59) / 60 = 59, and for a 1000 second run
            // with spacing 16, 992 gives 17.
            if (mCurruntRunTime % mInterval == 0L && mCurruntRunTime != 0L) {
                mTvTimeLeft.text = ((mCurruntRunTime + 59) / 60).toString()
                saveHeartRate()
            }
        }, {
            // Any timer error prints its stack trace in debug builds, then is thrown again as a
            // RuntimeException.
            if (BuildConfig.DEBUG) {
                it.printStackTrace()
            }
            throw RuntimeException("Error handle not implement!!")

        })
    }

    /**
     * Leaves mTimerDis assigned after disposing. A second call sees isDisposed and does nothing.
     */
    private fun stopCountDown() {
        mTimerDis?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    /**
     * Enables replies before each request, since stopping or destroying the view turns them off.
     * The answer arrives in mRateCallback.
     */
    private fun saveHeartRate() {
        CpmConnectUtils.setRateEnable(true)
        CpmConnectUtils.getRate(mRateCallback)
    }

    /**
     * Works on integer rates only. For entries 70, 81 and 90 the maximum is 90 and the average is
     * 241 / 3 = 80, truncated. With no entries both figures become "0".
     */
    private fun calculateHeartRate() {
        var maxRate = 0
        var averageRate = 0
        mTrainItem.forEach {
            maxRate = max(it.rate.toInt(), maxRate)
            averageRate += it.rate.toInt()
        }
        mTrainData.maxRate = maxRate.toString()
        if (mTrainItem.size > 0) {
            mTrainData.averageRate = (averageRate / mTrainItem.size).toString()
        } else {
            mTrainData.averageRate = "0"
        }
    }

    private fun playMusic(type: Int) {
        // Type 1 and any unlisted type both play the first clip.
        var res = R.raw.music_1
        when (type) {
            2 -> res = R.raw.music_2
            3 -> res = R.raw.music_3
            4 -> res = R.raw.music_4
            5 -> res = R.raw.music_5
        }

        try {
            // Uses the application context, so playback does not depend on the fragment still
            // being attached. MediaPlayer.create returns null on failure, hence the null-safe
            // calls. The previous milestone's player is released before it is replaced.
            stopMusic()
            mMediaPlayer = MediaPlayer.create(sGetApplicationContext(), res)
            mMediaPlayer?.start()
            // The clip stops itself when it ends. Releasing happens only in stopMusic, at the next
            // milestone at the latest.
            mMediaPlayer?.setOnCompletionListener { it.stop() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no player exists. Clearing the field makes the next playMusic create a
     * fresh player.
     */
    private fun stopMusic() {
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    /**
     * The session states. The shown code switches on the enum constants and never reads value.
     */
    enum class TrainStatus(val value: Int) {
        INIT(0), RUN(1), PAUSE(2), STOP(3)
    }

    /**
     * Builds a looping frame animation at GIF_FRAME_DURATION per frame. Type 0 gets 90 frames,
     * type 1 gets 76, and any other type gets 94. A null context returns a drawable with no
     * frames.
     */
    private fun createAnimationDrawablel(context: Context?, type: Int): AnimationDrawable {
        val drawable = AnimationDrawable()

        if (context != null) {
            when(type){
                0->{
                    // Type 0 frame set: 90 frames, one loop of 18 seconds.
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_1), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_2), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_3), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_4), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_5), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_6), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_7), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_8), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_9), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_10), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_11), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_12), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_13), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_14), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_15), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_16), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_17), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_18), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_19), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_20), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_21), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_22), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_23), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_24), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_25), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_26), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_27), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_28), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_29), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_30), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_31), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_32), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_33), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_34), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_35), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_36), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_37), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_38), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_39), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_40), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_41), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_42), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_43), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_44), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_45), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_46), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_47), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_48), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_49), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_50), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_51), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_52), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_53), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_54), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_55), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_56), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_57), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_58), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_59), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_60), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_61), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_62), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_63), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_64), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_65), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_66), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_67), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_68), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_69), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_70), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_71), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_72), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_73), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_74), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_75), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_76), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_77), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_78), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_79), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_80), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_81), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_82), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_83), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_84), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_85), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_86), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_87), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_88), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_89), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_jian_90), GIF_FRAME_DURATION);
                }
                1->{
                    // Type 1 frame set: 76 frames, one loop of 15.2 seconds.
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_001), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_002), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_003), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_004), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_005), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_006), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_007), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_008), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_009), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_010), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_011), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_012), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_013), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_014), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_015), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_016), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_017), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_018), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_019), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_020), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_021), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_022), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_023), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_024), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_025), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_026), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_027), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_028), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_029), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_030), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_031), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_032), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_033), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_034), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_035), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_036), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_037), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_038), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_039), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_040), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_041), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_042), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_043), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_044), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_045), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_046), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_047), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_048), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_049), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_050), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_051), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_052), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_053), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_054), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_055), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_056), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_057), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_058), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_059), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_060), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_061), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_062), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_063), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_064), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_065), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_066), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_067), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_068), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_069), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_070), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_071), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_072), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_073), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_074), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_075), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_zhou_076), GIF_FRAME_DURATION);
                }
                else->{
                    // Frame set for every other type: 94 frames, one loop of 18.8 seconds.
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_001), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_002), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_003), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_004), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_005), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_006), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_007), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_008), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_009), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_010), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_011), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_012), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_013), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_014), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_015), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_016), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_017), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_018), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_019), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_020), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_021), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_022), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_023), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_024), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_025), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_026), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_027), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_028), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_029), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_030), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_031), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_032), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_033), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_034), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_035), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_036), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_037), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_038), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_039), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_040), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_041), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_042), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_043), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_044), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_045), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_046), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_047), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_048), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_049), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_050), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_051), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_052), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_053), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_054), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_055), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_056), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_057), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_058), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_059), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_060), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_061), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_062), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_063), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_064), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_065), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_066), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_067), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_068), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_069), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_070), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_071), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_072), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_073), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_074), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_075), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_076), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_077), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_078), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_079), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_080), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_081), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_082), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_083), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_084), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_085), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_086), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_087), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_088), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_089), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_090), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_091), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_092), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_093), GIF_FRAME_DURATION);
                    drawable.addFrame(ContextCompat.getDrawable(context, R.mipmap.ic_quqi_094), GIF_FRAME_DURATION);
                }
            }
        }

        return drawable
    }
}
