/*
 * Drives one screen that either registers a new account or resets a password, depending on the
 * open type it receives through open(). onCreate reads that type, and initView uses it to set the
 * labels and wire every listener. Requesting a code checks the phone and calls presenter.sendSms.
 * On onSendSuccess the code button is disabled and a 60-second countdown runs, which re-enables it
 * when it ends. The next button checks the code and both passwords, then calls presenter.register
 * or presenter.setPw, and the matching success callback stores data or opens the next screen
 * before finishing.
 */
package com.bratetix.cpm.ui.login.password

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.login.DeclatationFragment
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.ui.login.perfectInfo.PerfectInfoFragment
import com.bratetix.cpm.utils.setOnClick
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.lib.rx.async
import com.dorrorel.widgets.LinksClickableTextView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import nucleus5.factory.RequiresPresenter

/**
 * The presenter reports back through the PasswordInteractor callbacks below, which update the
 * views, so those callbacks rely on the bound views still existing.
 */
@RequiresPresenter(PasswordPresenter::class)
class PasswordFragment : BaseFragement<PasswordPresenter>() ,PasswordInteractor{

    private val TAG = PasswordFragment::class.java.simpleName

    private val mIvBack by bindView<ImageView>(R.id.iv_left)
    private val mTvTitle by bindView<TextView>(R.id.tv_tittle)
    private val mEtPW by bindView<EditText>(R.id.et_pw)
    private val mEtPW1 by bindView<EditText>(R.id.et_pw_1)
    private val mIvHide by bindView<ImageView>(R.id.iv_hide)
    private val mIvHide1 by bindView<ImageView>(R.id.iv_hide_1)
    private val mTvNext by bindView<TextView>(R.id.tv_next)
    private val mLlDeclaration by bindView<LinearLayout>(R.id.ll_declaration)
    private val mIvTerms by bindView<ImageView>(R.id.iv_terms)
    private val mLctDeclatation by bindView<LinksClickableTextView>(R.id.lct_declaration)
    private val mEtPhone by bindView<EditText>(R.id.et_phone)
    private val mEtCode by bindView<EditText>(R.id.et_code)
    private val mTvGetCode by bindView<TextView>(R.id.tv_get_code)

    /**
     * True while the first password field is masked; each eye-icon click flips it, and isPWHide1
     * does the same for the confirmation field.
     */
    private var isPWHide = true
    private var isPWHide1 = true

    private var mProgressDialog: ProgressDialog? = null

    /**
     * Holds the open type from the arguments, or an empty string when none was passed. Any value
     * other than OPEN_TYPE_REGISTER, including OPEN_TYPE_FORGET_PW and the empty default, puts the
     * screen in reset mode.
     */
    private var mOpenType: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOpenType = arguments?.getString(OPEN_TYPE_KEY) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_password, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    /**
     * Holds the live countdown subscription so stopCountDown can end it before a new one starts or
     * when the view is destroyed.
     */
    private var mTimerDis : Disposable?=null

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown writes to the label, so it ends with the view.
        stopCountDown()
    }

    private fun initView() {
        /******************************初始化状态 S**************************************/

        if (mOpenType == OPEN_TYPE_REGISTER) {
            // Register mode shows the terms row with the box unticked, and the next click requires
            // it to be ticked; reset mode hides the row and never checks it.
            mTvTitle.text = "注册"
            mTvNext.text = "注册"
            mLlDeclaration.visibility = View.VISIBLE
            mIvTerms.isSelected = false
        } else {
            mTvTitle.text = "忘记密码"
            mTvNext.text = "重置"
            mLlDeclaration.visibility = View.GONE
        }

        /******************************初始化状态 E**************************************/


        mIvBack.setOnClick { ->
            finish(BaseFragement.HORIZONTAL)
        }
        mIvTerms.setOnClick(100) {
            mIvTerms.isSelected = !mIvTerms.isSelected
        }
        // Any link span in the declaration text opens the declaration screen; the span index and
        // resource are not used.
        mLctDeclatation.setSpanClickListener(object : LinksClickableTextView.SpanClickListener {
            override fun onClick(widget: View?, index: Int, resource: String?) {
                DeclatationFragment.open(this@PasswordFragment)
            }

        })

        mTvGetCode.setOnClick(500) {
            var phone = mEtPhone.text.toString()
            // Only an entry of exactly 11 characters is sent. For example, a 10-character entry
            // shows the prompt, and no SMS request is made.
            if (phone.length != 11) {
                show(getString(R.string.prompt_correct_phone))
                return@setOnClick
            }
            presenter.sendSms(phone)
        }

        // The button starts disabled, and onNextStateChange enables it once both password fields
        // hold text.
        mTvNext.isEnabled=false
        // The checks run in order and stop at the first failure: code present, code of at least 3
        // characters, password present and at least 6, confirmation present and at least 6, then
        // both equal. For example, passwords "abc123" and "abc124" pass the length checks but stop
        // at the equality check. The phone is not checked again here.
        mTvNext.setOnClick(500) { ->
            var phone = mEtPhone.text.toString()
            var code = mEtCode.text.toString()
            if(code.isEmpty()){
                show("请输入验证码")
                return@setOnClick
            }
            if (code.length < 3) {
                show("请输入正确的验证码")
                return@setOnClick
            }
            var pw = mEtPW.text.toString()
            var pw1 = mEtPW1.text.toString()
            if (pw.isEmpty()) {
                show("请输入密码")
                return@setOnClick
            }
            if (pw.length < 6) {
                show("密码位数不够")
                return@setOnClick
            }
            if (pw1.isEmpty()) {
                show("请再次输入密码")
                return@setOnClick
            }
            if (pw1.length < 6) {
                show("确认密码位数不够")
                return@setOnClick
            }
            if (pw != pw1) {
                show("两次密码不一致")
                return@setOnClick
            }
            if(mOpenType == OPEN_TYPE_REGISTER){
                if (!mIvTerms.isSelected) {
                    show("请同意用户协议和隐私协议")
                    return@setOnClick
                }
                presenter.register(phone,code,pw)
            }else{
                // Both passwords are passed on even though the checks above have already confirmed
                // they are equal.
                presenter.setPw(phone,code,pw,pw1)
            }
        }


        mIvHide.setOnClick(500) {
            if (isPWHide) {
                mIvHide.setImageResource(R.mipmap.ic_pw_open);
                isPWHide = false
                // Showing plain text uses the visible-password variation. The cursor is then moved
                // back to the end of the text and focus is requested, so the user keeps typing
                // where they left off after the input type changes.
                mEtPW.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                mEtPW.setSelection(mEtPW.text.toString().length)
                mEtPW.requestFocus()
            } else {
                mIvHide.setImageResource(R.mipmap.ic_pw_hide);
                isPWHide = true
                mEtPW.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEtPW.setSelection(mEtPW.text.toString().length)
                mEtPW.requestFocus()
            }
        }

        mIvHide1.setOnClick(500) {
            if (isPWHide1) {
                mIvHide1.setImageResource(R.mipmap.ic_pw_open);
                isPWHide1 = false
                mEtPW1.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                mEtPW1.setSelection(mEtPW1.text.toString().length)
                mEtPW1.requestFocus()
            } else {
                mIvHide1.setImageResource(R.mipmap.ic_pw_hide);
                isPWHide1 = true
                mEtPW1.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEtPW1.setSelection(mEtPW1.text.toString().length)
                mEtPW1.requestFocus()
            }
        }
        // All four watchers call onNextStateChange after each edit, but its result depends only on
        // the two password fields.
        mEtPW.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mEtPW1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mEtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mEtCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun onNextStateChange(){
        var pw = mEtPW.text.toString()
        var pw1 = mEtPW1.text.toString()
        // The button is enabled only when both password fields are non-empty. Lengths, equality
        // and the code are left to the click handler.
        mTvNext.isEnabled = pw.isNotEmpty() && pw1.isNotEmpty()
    }

    override fun onSendSuccess() {
        show("发送成功")
        mEtCode.requestFocus()
        // Disables the button and shows the 59-second label right away; the countdown's first tick
        // has no delay and also shows 59, so the label does not jump.
        chageGetCodeStatus(false)
        startCountDown()
    }

    override fun onSendFail(msg: String) {
        show(msg)
    }

    /**
     * Both branches open a screen and then finish this one; registration mode goes on to profile
     * completion, and any other mode returns to login.
     */
    override fun onSetPWSuccess() {
        show("密码设置成功")
        if(mOpenType == OPEN_TYPE_REGISTER){
            PerfectInfoFragment.open(this)
            finish()
        }else {
            LoginFragment.open(this)
            finish()
        }
    }
    override fun onSetPWFail(msg: String) {
        show(msg)
    }
    override fun onRegisterSuccess(authorization: String?) {
        show("注册成功")
        Logger.t(TAG).d("onRegisterSuccess")
        // The token is saved under the "authorization" key, and the phone under "phone" (the key
        // the start routes on, as a login stores it), before the next screen opens.
        SharePreferenceUtil.setValue(sGetApplicationContext(), "authorization", authorization)
        SharePreferenceUtil.setValue(sGetApplicationContext(), "phone", mEtPhone.text.toString())
        PerfectInfoFragment.open(this)
        finish()
    }

    private fun startCountDown() {
        // Ends any earlier countdown first, so two timers never write to the same label.
        stopCountDown()
        // Counts down from 59 to 0, one tick per second
        val timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60L).map { 60 - it - 1 }
        // Each tick writes the remaining seconds into the label. Only normal completion, after the
        // 60th tick shows 0, re-enables the button; disposing early skips that step, so the button
        // stays disabled.
        mTimerDis = timer.async().subscribe({ next ->
            mTvGetCode.text = sGetApplicationContext().getString(R.string.text_get_code_2, next)
        }, { err ->
            Logger.t("dev").d("startCountDown err= " + err.message)
        }, {
           chageGetCodeStatus(true)
        })
    }

    private fun stopCountDown() {
        // The disposed subscription stays referenced, and the isDisposed check makes a second call
        // do nothing.
        if (mTimerDis != null && !mTimerDis!!.isDisposed()) mTimerDis!!.dispose()
    }

    private fun chageGetCodeStatus(enable: Boolean) {
        mTvGetCode.isEnabled= enable
        // Enabled shows the plain get-code text; disabled shows the countdown format with 59, the
        // same value as the countdown's first tick.
        mTvGetCode.text = if (enable) sGetApplicationContext().getText(R.string.text_get_code)
        else sGetApplicationContext().getString(R.string.text_get_code_2, 59L)
    }

    companion object {
        /**
         * OPEN_TYPE_KEY is the bundle key that onCreate reads; OPEN_TYPE_REGISTER is the only
         * value compared anywhere in this class.
         */
        const val OPEN_TYPE_KEY = "openTypeKey"
        const val OPEN_TYPE_REGISTER = "openTypeRegister"
        const val OPEN_TYPE_FORGET_PW = "openTypeForgetPW"

        fun open(context: ContextHelper, openType: String) {
            val b=Bundle()
            b.putString(OPEN_TYPE_KEY,openType)
            // Opens this fragment in a container activity with the horizontal animation. The open
            // type travels in the bundle under OPEN_TYPE_KEY.
            FragmentContainerActivity.open(context, PasswordFragment::class.java.getName(),b, BaseFragement.HORIZONTAL)
        }
    }
}
