/*
 * Collects the parameters for one session of the chosen type and hands them to the recovery
 * screen. open stores the type in the fragment arguments, and initView reads it back to pick the
 * title and image. It then wires four numeric text fields, two three-way selectors and a Next
 * button. Every edit to a field reruns onNextStateChange, which enables Next only when all four
 * fields parse as integers, while the selectors keep their choice in mControllingMoment and
 * mControllingMode. Pressing Next packs the title, type, field values and both selections into a
 * CPMParamEntity and opens RecoveryFragment with it.
 */
package com.bratetix.cpm.ui.home.inputParam

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.home.recovery.RecoveryFragment
import com.bratetix.cpm.ui.home.recovery.entity.CPMParamEntity
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import nucleus5.presenter.Presenter

class InputParamFragment : BaseFragement<Presenter<*>>() {

    private val mIvBack: ImageView by bindView(R.id.iv_left)
    private val mTvTitle: TextView by bindView(R.id.tv_title)

    private val mTvNext: TextView by bindView(R.id.tv_next)
    private val mIvGif: ImageView by bindView(R.id.iv_gif)
    private val mEtExtendedAnge: EditText by bindView(R.id.et_extended_ange)
    private val mEtFlexionAnge: EditText by bindView(R.id.et_flexion_ange)
    private val mEtRunTime: EditText by bindView(R.id.et_run_time)
    private val mEtRunSpeed: EditText by bindView(R.id.et_run_speed)
    private val mTvLow: TextView by bindView(R.id.tv_controlling_moment_low)
    private val mTvMid: TextView by bindView(R.id.tv_controlling_moment_mid)
    private val mTvHeight: TextView by bindView(R.id.tv_controlling_moment_height)
    private val mTvModeNormal: TextView by bindView(R.id.tv_controlling_mode_normal)
    private val mTvModeSpeed: TextView by bindView(R.id.tv_controlling_mode_speed)
    private val mTvModeAnge: TextView by bindView(R.id.tv_controlling_mode_ange)

    /**
     * Indexed by the type from the arguments, so that type must be 0, 1 or 2; the same index picks
     * the matching image in mGifs.
     */
    private val mTitles = arrayOf(
        "肩关节康复",
        "肘关节康复",
        "膝关节康复"
    )

    /**
     * Kept in the same order as mTitles, since both arrays are read with one shared index.
     */
    private val mGifs = arrayOf(
        R.mipmap.ic_jian_1,
        R.mipmap.ic_zhou_001,
        R.mipmap.ic_quqi_001
    )

    // 0- 低， 1 - 中， 2 - 高
    private var mControllingMoment = 1

    // 0 - 普通， 1 - 速度， 2 - 角度
    private var mControllingMode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setContentView(R.layout.fragment_input_param, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here because every step in it works on views from the layout inflated in
        // onCreateView.
        initView()
    }

    private fun initView() {
        mIvBack.setOnClick {
            finish()
        }

        // The fallback 1 applies only when arguments is null; a Bundle without the key makes
        // getInt return 0, which picks the first title and image.
        mTvTitle.text = mTitles[arguments?.getInt(KEY_CPM_TYPE) ?: 1]
        mIvGif.setImageResource(mGifs[arguments?.getInt(KEY_CPM_TYPE) ?: 1])

        // The placeholder text stands in for an empty field: gaining focus clears it so typing
        // starts fresh, and losing focus with nothing typed puts it back. The same pair of focus
        // listener and text watcher is repeated for each of the four fields below.
        mEtExtendedAnge.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val text = mEtExtendedAnge.text.toString()
            if (hasFocus && text == "请输入") {
                mEtExtendedAnge.text.clear()
            } else if (!hasFocus) {
                if (text.isEmpty()) {
                    // Setting the placeholder fires the text watcher, and since it is not a
                    // number, onNextStateChange turns Next off again.
                    mEtExtendedAnge.setText(Editable.Factory.getInstance().newEditable("请输入"))
                }
            }
        }
        // Any change, including the clear and the restore done by the focus listener, rechecks
        // whether Next may be enabled.
        mEtExtendedAnge.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }
        })
        mEtFlexionAnge.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val text = mEtFlexionAnge.text.toString()
            if (hasFocus && text == "请输入") {
                mEtFlexionAnge.text.clear()
            } else if (!hasFocus) {
                if (text.isEmpty()) {
                    mEtFlexionAnge.setText(Editable.Factory.getInstance().newEditable("请输入"))
                }
            }
        }
        mEtFlexionAnge.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }
        })
        mEtRunTime.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val text = mEtRunTime.text.toString()
            if (hasFocus && text == "请输入") {
                mEtRunTime.text.clear()
            } else if (!hasFocus) {
                if (text.isEmpty()) {
                    mEtRunTime.setText(Editable.Factory.getInstance().newEditable("请输入"))
                }
            }
        }
        mEtRunTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }
        })
        mEtRunSpeed.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val text = mEtRunSpeed.text.toString()
            if (hasFocus && text == "请输入") {
                mEtRunSpeed.text.clear()
            } else if (!hasFocus) {
                if (text.isEmpty()) {
                    mEtRunSpeed.setText(Editable.Factory.getInstance().newEditable("请输入"))
                }
            }
        }
        mEtRunSpeed.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }
        })
        // Called once before the click handlers are set so the highlight matches the default of 1
        // already held in mControllingMoment.
        updateControllingMoment(1)
        mTvLow.setOnClick(100) {
            updateControllingMoment(0)
        }
        mTvMid.setOnClick(100) {
            updateControllingMoment(1)
        }
        mTvHeight.setOnClick(100) {
            updateControllingMoment(2)
        }

        // Likewise shows the default mode 2 as selected before any click.
        updateControllingMode(2)
        mTvModeNormal.setOnClick(100) {
            updateControllingMode(0)
        }
        mTvModeSpeed.setOnClick(100) {
            updateControllingMode(1)
        }
        mTvModeAnge.setOnClick(100) {
            updateControllingMode(2)
        }

        // Next stays disabled until onNextStateChange sees a number in all four fields.
        mTvNext.isEnabled = false
        mTvNext.setOnClick(500) {
            // Next is enabled only while all four fields parse, so none of these values is null.
            val extenedAngeValue = mEtExtendedAnge.text.toString().toIntOrNull()
            val flexionAngeValue = mEtFlexionAnge.text.toString().toIntOrNull()
            val runTimeValue = mEtRunTime.text.toString().toIntOrNull()
            val runSpeedValue = mEtRunSpeed.text.toString().toIntOrNull()
            // Argument order is the title shown on screen, the type (1 when there are no
            // arguments), the four field values, then the moment and mode choices.
            val entity = CPMParamEntity(
                mTvTitle.text.toString(),
                arguments?.getInt(KEY_CPM_TYPE) ?: 1,
                extenedAngeValue,
                flexionAngeValue,
                runTimeValue,
                runSpeedValue,
                mControllingMoment,
                mControllingMode
            )
            // The same four parsed values are also set through the entity's setters after
            // construction.
            entity.apply {
                setExtenedAngeValue(extenedAngeValue)
                setFlexionAngeValue(flexionAngeValue)
                setRunSpeedValue(runSpeedValue)
                setRunTimeValue(runTimeValue)
            }
            RecoveryFragment.open(this, entity)
        }
    }

    /**
     * Each field must hold a number, so an empty field or the restored placeholder keeps Next off.
     */
    private fun onNextStateChange() {
        // All four fields are read on every call rather than only the one that changed, so the
        // result never depends on which field fired the watcher.
        val extenedAngeString = mEtExtendedAnge.text.toString()
        val flexionAngeString = mEtFlexionAnge.text.toString()
        val runTimeString = mEtRunTime.text.toString()
        val runSpeedString = mEtRunSpeed.text.toString()
        mTvNext.isEnabled = extenedAngeString.toIntOrNull() != null && flexionAngeString.toIntOrNull() != null
                && runTimeString.toIntOrNull() != null && runSpeedString.toIntOrNull() != null
    }


    /**
     * Stores the raw type and highlights exactly one of the three moment views. Any value other
     * than 0 or 2 highlights the middle view: for example updateControllingMoment(5) stores 5 in
     * mControllingMoment but shows mid as selected, and that 5 is what Next would put into the
     * entity.
     */
    private fun updateControllingMoment(type: Int) {
        mControllingMoment = type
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
     * Same scheme for the mode views, except that 0 and 1 are matched and any other value
     * highlights the angle view. So the default 2 and, say, 7 both select it while each stores its
     * own number in mControllingMode.
     */
    private fun updateControllingMode(type: Int) {
        mControllingMode = type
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

    companion object {
        private var KEY_CPM_TYPE = "cpmType"

        /**
         * Puts the type into a new arguments Bundle under KEY_CPM_TYPE and asks
         * FragmentContainerActivity to host this fragment by its class name; initView and the Next
         * handler later read the type back from those arguments.
         */
        fun open(context: ContextHelper, type: Int) {
            val arg = Bundle()
            arg.putInt(KEY_CPM_TYPE, type)
            FragmentContainerActivity.open(context, InputParamFragment::class.java.name, arg)
        }
    }
}
