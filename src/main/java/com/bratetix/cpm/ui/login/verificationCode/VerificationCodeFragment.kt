/*
 * Drives a phone-and-code screen whose title and login link depend on an open type passed in the
 * fragment arguments. onCreate reads that type before onViewCreated calls initView, which sets the
 * texts and wires the click and text listeners. Get-code checks only the phone length, then asks
 * the presenter to send an SMS. The presenter reports the result back through onSendSuccess or
 * onSendFail. Text watchers on both fields enable the next button only while both fields hold
 * text. The companion open puts the type into a Bundle and launches the fragment through
 * FragmentContainerActivity.
 */
package com.bratetix.cpm.ui.login.verificationCode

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
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

import nucleus5.factory.RequiresPresenter

@Deprecated("和密码设置合并了，该类不在使用了")
@RequiresPresenter(VerificationCodePresenter::class)
class VerificationCodeFragment : BaseFragement<VerificationCodePresenter>(), VerificationCodeInteractor {
    private val TAG = LoginFragment::class.java.simpleName
    private val mIvBack: ImageView by bindView(R.id.iv_left)
    private val mTvTitle: TextView by bindView(R.id.tv_tittle)
    private val mEtPhone: EditText by bindView(R.id.et_phone)
    private val mEtCode: EditText by bindView(R.id.et_code)
    private val mTvGetCode: TextView by bindView(R.id.tv_get_code)
    private val mTvNext: TextView by bindView(R.id.tv_next)
    private val mTvGoLogin: TextView by bindView(R.id.tv_go_login)
    /**
     * Defaults to register, and onCreate replaces it from the arguments before initView reads it.
     */
    private var mOpenType: String = OPEN_TYPE_REGISTER
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both fall back to register, so only another stored
        // string, such as OPEN_TYPE_FORGET_PW, leads to the forget-password branch in initView.
        mOpenType = arguments?.getString(OPEN_TYPE_KEY) ?: OPEN_TYPE_REGISTER
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(
            R.layout.fragment_verification_code,
            inflater,
            container
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Touches the bound views, so it must run after the layout is inflated, which is why
     * onViewCreated calls it.
     */
    private fun initView() {
        if (mOpenType == OPEN_TYPE_REGISTER) {
            mTvTitle.text = getString(R.string.text_register_title)
            mTvGoLogin.visibility = View.VISIBLE
        }
        else{
            mTvTitle.text = getString(R.string.text_forget_pw_title)
            mTvGoLogin.visibility = View.GONE
        }
        mIvBack.setOnClick {
            finish()
        }
        mTvGetCode.setOnClick(500) {
            val phone = mEtPhone.text.toString()
            // Only the length is checked, not the characters: "1380013800" has 10 digits, so it
            // shows the prompt and sends nothing, while any 11 characters go through to the
            // presenter.
            if (phone.length != 11) {
                show(getString(R.string.prompt_correct_phone))
                return@setOnClick
            }
            presenter.sendSms(phone)
        }
        mTvNext.setOnClick(500) {
            val phone = mEtPhone.text.toString()
            val code = mEtCode.text.toString()
            // The empty case is tested first so it gets its own message, and after it codes of one
            // or two characters are rejected.
            if (code.isEmpty()) {
                show("请输入验证码")
                return@setOnClick
            }
            if (code.length < 3) {
                show("请输入正确的验证码")
                return@setOnClick
            }
        }
        mTvGoLogin.setOnClick {
            finish()
        }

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

    /**
     * Runs after every edit to either field: a filled phone with an empty code leaves next
     * disabled, and typing one code character enables it.
     */
    private fun onNextStateChange() {
        val phone = mEtPhone.text.toString()
        val code = mEtCode.text.toString()
        mTvNext.isEnabled = phone.isNotEmpty() && code.isNotEmpty()
    }

    override fun onSendSuccess() {
        show("发送成功")
        // Moves the cursor to the code field, so the user can type the code they just received.
        mEtCode.requestFocus()
    }

    override fun onSendFail(msg: String) {
        show(msg)
    }


    companion object {
        const val OPEN_TYPE_KEY = "openTypeKey"
        const val OPEN_TYPE_FORGET_PW = "openTypeForgetPW"
        const val OPEN_TYPE_REGISTER = "openTypeRegister"

        /**
         * Takes one of the OPEN_TYPE constants, stores it under OPEN_TYPE_KEY for onCreate to
         * read, and hands the container this fragment's class name.
         */
        fun open(context: ContextHelper, openType: String) {
            val bundle = Bundle()
            bundle.putString(OPEN_TYPE_KEY, openType)
            FragmentContainerActivity.open(
                context,
                VerificationCodeFragment::class.java.name,
                bundle,
                BaseFragement.HORIZONTAL
            )
        }
    }
}
