/*
 * A stepper widget that shows an integer between a minimum and a maximum and changes it by one for
 * each command the connected device confirms. Tapping an arrow sends that side's command through
 * CpmConnectUtils.orderCpm. The count changes only after the device calls back, and a call with no
 * answer within five seconds fails. syncParam reaches a target value by chaining single steps,
 * each starting only after the previous one is confirmed. The arrows' selected state shows which
 * direction can still move: the range checks set it, a pending command clears it, and a failure
 * restores it.
 */
package com.bratetix.cpm.ui.home.recovery.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.recovery.CpmConnectUtils
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.dorrorel.lib.rx.async
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 参数输入控件
 */
class InputParamView : LinearLayout {
    private val mIvLeft: ImageView by bindView(R.id.iv_left)
    private val mIvRight: ImageView by bindView(R.id.iv_right)
    private val mTvNum: TextView by bindView(R.id.tv_num)

    private var mMaxNum = 100 //最大值
    private var mMinNum = 0 //最小值
    /**
     * Changes only after a confirmed step, or directly through the value setter, which accepts any
     * number without clamping.
     */
    private var mCurrentValue = 0 //当前值
    private var mCommandLeft = "" //点击左侧图标发送的参数
    private var mCommandRight = "" //点击右侧图标发送的参数

    /**
     * Hold the subscription of the sync step in flight, so the next step can dispose it before
     * subscribing again.
     */
    private var mSyncLeftDis: Disposable? = null
    private var mSyncRightDis: Disposable? = null

    /**
     * Reports once per syncParam call: success after the last step or at once when nothing
     * differs, and fail on the first step that errors or times out.
     */
    interface SyncParamListener {
        fun onSyncSuccess()

        fun onSyncFail()
    }

    /**
     * Hears only click-driven changes. syncParam and the value setter update the text without
     * calling it.
     */
    private var mListener: InputParamListener? = null

    fun setInputParamListener(listener: InputParamListener) {
        this.mListener = listener
    }

    interface InputParamListener {
        /**
         * 参数改变了
         */
        fun onValueChange(value: Int)

        /**
         * 参数操作失败了
         */
        fun onValueFail()
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * Inflates the layout before any bound view is touched, then reads the XML attributes and
     * wires both arrows.
     */
    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_input_param, this)
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.InputParamView)
            // With attributes the start value defaults to 50; without them it stays 0.
            mMaxNum = array.getInt(R.styleable.InputParamView_cpm_max_value, 100)
            mMinNum = array.getInt(R.styleable.InputParamView_cpm_min_value, 0)
            mCurrentValue = array.getInt(R.styleable.InputParamView_cpm_current_value, 50)
            mCommandLeft = array.getString(R.styleable.InputParamView_command_left)
            mCommandRight = array.getString(R.styleable.InputParamView_command_right)
            array.recycle()
        }
        mTvNum.text = mCurrentValue.toString()
        mIvLeft.setOnClick(2000) {
            //2秒的防抖动
            Logger.t("inputParam").d("left click mCommandLeft= $mCommandLeft")
            // The guard uses != rather than <, so a value already below the minimum can still be
            // stepped down.
            if (mCurrentValue != mMinNum) {
                mIvLeft.isSelected = false
                // Emits a single true when the device calls back. The returned command string is
                // only logged, not checked.
                Observable.create<Boolean> { emitter ->
                    CpmConnectUtils.orderCpm(mCommandLeft, object : CpmConnectUtils.OrderCallback {
                        override fun onResult(command: String) {
                            Logger.t("inputParam").d("left onResult command= $command")
                            emitter.onNext(true)
                            emitter.onComplete()
                        }
                    })
                }.timeout(5, TimeUnit.SECONDS)
                        .async()
                        .subscribe({
                            // The source only ever emits true, so every confirmed command moves
                            // the value by one.
                            if (it) {
                                mCurrentValue--
                                checkStatusWithDirection(true)
                                mTvNum.text = mCurrentValue.toString()
                                mListener?.onValueChange(mCurrentValue)
                            }
                        }, {
                            Logger.t("inputParam").d("left click error= ${it.message}")
                            mListener?.onValueFail()
                            mIvLeft.isSelected = true
                        }, {
                            Logger.t("inputParam").d("left click oncomplete")
                        })
            }
        }
        mIvRight.setOnClick(2000) {
            //2秒的防抖动
            Logger.t("inputParam").d("right click mCommandRight= $mCommandRight")
            // Mirrors the left arrow: it is blocked only when the value equals the maximum
            // exactly.
            if (mCurrentValue != mMaxNum) {
                mIvRight.isSelected = false
                Observable.create<Boolean> { emitter ->
                    CpmConnectUtils.orderCpm(mCommandRight, object : CpmConnectUtils.OrderCallback {
                        override fun onResult(command: String) {
                            Logger.t("inputParam").d("right onResult command= $command")
                            emitter.onNext(true)
                            emitter.onComplete()
                        }
                    })
                }.timeout(5, TimeUnit.SECONDS)
                        .async()
                        .subscribe({
                            if (it) {
                                mCurrentValue++
                                checkStatusWithDirection(false)
                                mTvNum.text = mCurrentValue.toString()
                                mListener?.onValueChange(mCurrentValue)
                            }
                        }, {
                            Logger.t("inputParam").d("right click error= ${it.message}")
                            mListener?.onValueFail()
                            mIvRight.isSelected = true
                        }, {
                            Logger.t("inputParam").d("right click oncomplete")
                        })
            }
        }
    }

    /**
     * The setter does not send commands or clamp. Example: with range 0–100, setting 120 shows
     * 120, leaves left selected and right unselected.
     */
    var value: Int
        get() = mCurrentValue
        set(value) {
        mCurrentValue = value
        checkStatusWithoutBoundary()
        mTvNum.text = mCurrentValue.toString()
    }

    /**
     * Steps one unit at a time instead of sending the difference. Example: current 3, target 7
     * calls syncRight(4), which sends four right commands in sequence.
     */
    fun syncParam(value: Int, listener: SyncParamListener) {
        if (mCurrentValue > value) {
            syncLeft(mCurrentValue - value, listener)
        } else if (mCurrentValue < value) {
            syncRight(value - mCurrentValue, listener)
        } else {
            listener.onSyncSuccess()
        }
    }

    /**
     * Disposes the previous left sync subscription only if it is still active.
     */
    private fun disposSyncLeft() {
        if (mSyncLeftDis != null) {
            if (mSyncLeftDis?.isDisposed?.not() ?: false) {
                mSyncLeftDis?.dispose()
            }
        }
    }

    /**
     * Recursive: each confirmed step calls syncLeft with time − 1, and success is reported when
     * the count reaches zero.
     */
    private fun syncLeft(time: Int, listener: SyncParamListener) {
        if (time == 0) {
            Logger.t("inputParam").d("syncLeft time==0")
            listener.onSyncSuccess()
            return
        }
        disposSyncLeft()
        val observable = Observable.create<Boolean> { emitter ->
            CpmConnectUtils.orderCpm(mCommandLeft, object : CpmConnectUtils.OrderCallback {
                override fun onResult(command: String) {
                    Logger.t("inputParam").d("left onResult command= $command")
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            })
        }.timeout(5, TimeUnit.SECONDS)
        // Keeps this step's disposable so that the next recursion, or a new sync, can cancel it.
        mSyncLeftDis = observable.async()
                .subscribe({
                    if (it) {
                        mCurrentValue--
                        checkStatusWithDirection(true)
                        mTvNum.text = mCurrentValue.toString()
                        // The next command is sent only from inside this success callback, so
                        // steps never overlap.
                        syncLeft(time - 1, listener)
                    }
                }, {
                    Logger.t("inputParam").d("syncLeft err command= $mCommandLeft err= $it")
                    // Stops the chain on the first failure. Steps already confirmed stay applied,
                    // so the value is left part-way to the target.
                    listener.onSyncFail()
                    checkStatusWithDirection(true)
                }, {
                    Logger.t("inputParam").d("syncLeft oncomplete")
                })
    }

    private fun disposSyncRight() {
        if (mSyncRightDis != null) {
            if (mSyncRightDis?.isDisposed?.not() ?: false) {
                mSyncRightDis?.dispose()
            }
        }
    }

    /**
     * Same chain as syncLeft but increments. Example: time 2 gives two confirmed right commands,
     * then onSyncSuccess.
     */
    private fun syncRight(time: Int, listener: SyncParamListener) {
        if (time == 0) {
            Logger.t("inputParam").d("syncRight time==0")
            listener.onSyncSuccess()
            return
        }
        disposSyncRight()
        val observable = Observable.create<Boolean> { emitter ->
            CpmConnectUtils.orderCpm(mCommandRight, object : CpmConnectUtils.OrderCallback {
                override fun onResult(command: String) {
                    Logger.t("inputParam").d("right onResult command= $command")
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            })
        }.timeout(5, TimeUnit.SECONDS)
        mSyncRightDis = observable.async()
                .subscribe({
                    if (it) {
                        mCurrentValue++
                        checkStatusWithDirection(false)
                        mTvNum.text = mCurrentValue.toString()
                        syncRight(time - 1, listener)
                    }
                }, {
                    // Logs under the syncLeft label even though this is the right-hand chain.
                    Logger.t("inputParam").d("syncLeft err command= $mCommandRight err= $it")
                    listener.onSyncFail()
                    checkStatusWithDirection(false)
                }, {
                    Logger.t("inputParam").d("syncRight oncomplete")
                })
    }

    /**
     * Only repaints the arrows; the value is not touched. Example: with range 0–100, a value of 0
     * leaves right selected and left unselected, and 50 selects both.
     */
    private fun checkStatusWithoutBoundary() {
        if (mCurrentValue >= mMaxNum) {
            mIvRight.isSelected = false
            mIvLeft.isSelected = true
        } else if (mCurrentValue <= mMinNum) {
            mIvRight.isSelected = true
            mIvLeft.isSelected = false
        } else {
            mIvRight.isSelected = true
            mIvLeft.isSelected = true
        }
    }

    /**
     * @param isLeft 检查值的时候同时判断点击的是向左还是向右的按钮来增减值
     */
    private fun checkStatusWithDirection(isLeft: Boolean) {
        // Pulls the value back by one only when a step overshoots in its own direction. Example:
        // max 100, value 105, right step gives 106, and this returns it to 105. Reaching 100
        // exactly falls into the else branch and selects both arrows.
        if (mCurrentValue > mMaxNum) {
            mIvRight.isSelected = false
            mIvLeft.isSelected = true
            if (!isLeft) {
                mCurrentValue--
            }
        } else if (mCurrentValue < mMinNum) {
            mIvRight.isSelected = true
            mIvLeft.isSelected = false
            if (isLeft) {
                mCurrentValue++
            }
        } else {
            mIvRight.isSelected = true
            mIvLeft.isSelected = true
        }
    }

    /**
     * Clamps the value to the bounds while repainting the arrows; the value parameter is not read.
     */
    @Deprecated("从不可用到可用可以，从可用到不可用不行")
    private fun checkStatus(value: Int) {
        if (mCurrentValue >= mMaxNum) {
            mIvRight.isSelected = false
            mIvLeft.isSelected = true
            mCurrentValue = mMaxNum
        } else if (mCurrentValue <= mMinNum) {
            mIvRight.isSelected = true
            mIvLeft.isSelected = false
            mCurrentValue = mMinNum
        } else {
            mIvRight.isSelected = true
            mIvLeft.isSelected = true
        }
    }


    /**
     * Greys out only the icons and the number text. The click handlers set in init stay attached.
     */
    fun setOnlyRead() {
        mIvLeft.setImageResource(R.mipmap.ic_left_only_read)
        mIvRight.setImageResource(R.mipmap.ic_right_only_read)
        mTvNum.setTextColor(Color.parseColor("#C3C3C3"))
    }


    /**
     * The new bound is used from the next check onward, with no immediate repaint or clamping.
     * setMinValue behaves the same way.
     */
    fun setMaxValue(value: Int) {
        mMaxNum = value
    }

    fun setMinValue(value: Int) {
        mMinNum = value
    }

}
