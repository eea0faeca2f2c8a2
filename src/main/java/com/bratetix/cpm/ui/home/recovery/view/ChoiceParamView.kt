/*
 * Shows one entry from a text array and steps backwards through it when the left arrow is tapped.
 * The index changes only after CpmConnectUtils.orderCpm reports a result for the stored command
 * within five seconds. Success updates the label and tells the listener the new index; an error or
 * timeout calls onValueFail instead. The right arrow is made unclickable at setup, and callers set
 * or read the index directly through setCurrentIndex and getValue.
 */
package com.bratetix.cpm.ui.home.recovery.view

import android.content.Context
import android.graphics.Color
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.support.annotation.RequiresApi
import android.util.AttributeSet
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
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/****
 * 选择 参数
 */
class ChoiceParamView : LinearLayout {
    private val mIvLeft: ImageView by bindView(R.id.iv_left)
    private val mIvRight: ImageView by bindView(R.id.iv_right)
    private val mTvNum: TextView by bindView(R.id.tv_num)

    /**
     * Read from the command attribute and sent unchanged on every left-arrow tap.
     */
    private var mCommand: String = ""// 发送给设备的指令
    /**
     * Index into mValues, starting from the cpm_current_index attribute or 0.
     */
    private var mCurrentIndex = 0
    private var mValues: Array<CharSequence>? = null

    private var mListener:ChoiceParamListener? =null

    fun setChoiceParamListener(listener:ChoiceParamListener){
        mListener = listener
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

    @RequiresApi(LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * Attributes are read only when attrs is given, so a view built in code keeps index 0, no
     * values and an empty command.
     */
    private fun init(attrs: AttributeSet?) {
        inflate(context, R.layout.layout_input_param, this)
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ChoiceParamView)
            mCurrentIndex = array.getInt(R.styleable.ChoiceParamView_cpm_current_index,0)
            mValues = array.getTextArray(R.styleable.ChoiceParamView_cpm_text_arrays)
            mCommand = array.getString(R.styleable.ChoiceParamView_command)
            array.recycle()
        }
        mIvLeft.setOnClick(2000){
            Logger.t("choiceParam").d("choiceParam left click mCommand= $mCommand" )
            // The arrow stays deselected while the request is pending and is reselected on success
            // or error.
            mIvLeft.isSelected = false
            val observable = Observable.create<Boolean> { emitter ->
                CpmConnectUtils.orderCpm(mCommand, object : CpmConnectUtils.OrderCallback {
                    override fun onResult(command: String) {
                        Logger.t("choiceParam").d("choiceParam left onResult command= $command" )
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                })
            }.timeout(5, TimeUnit.SECONDS)
            observable.async()
                .subscribe(Consumer {
                    if (it) {
                        mCurrentIndex -= 1
                        // Wraps to the fixed index 2, not the array size: taps from 1 go 0, 2, 1.
                        if (mCurrentIndex < 0) {
                            mCurrentIndex = 2
                        }
                        // With no text array this sets the label to null.
                        mTvNum.text = mValues?.get(mCurrentIndex)
                        mListener?.onValueChange(mCurrentIndex)
                        mIvLeft.isSelected = true
                    }
                }, Consumer {
                    mListener?.onValueFail()
                    mIvLeft.isSelected = true

                }, Action {
                    Logger.t("choiceParam").d("choiceParam left click complete" )
                })
        }
        mIvLeft.isSelected = true
        mIvRight.isClickable = false
        mIvRight.setImageResource(R.mipmap.ic_right_only_read)
    }
    /**
     * Updates only the index and label, with no command sent and no listener called.
     */
    fun setCurrentIndex(value:Int){
        mCurrentIndex = value
        mTvNum.text = mValues?.get(value)
    }
    fun getValue():Int{
        return mCurrentIndex
    }

    /**
     * Changes appearance only; the existing click handlers stay in place.
     */
    fun setOnlyRead(){
        mIvLeft.setImageResource(R.mipmap.ic_left_only_read)
        mIvRight.setImageResource(R.mipmap.ic_right_only_read)
        mTvNum.setTextColor(Color.parseColor("#C3C3C3"))
    }

    /**
     * onValueChange receives the new index; onValueFail follows an error or timeout.
     */
    interface ChoiceParamListener{
       fun onValueChange(value:Int)

       fun onValueFail()
    }

}
