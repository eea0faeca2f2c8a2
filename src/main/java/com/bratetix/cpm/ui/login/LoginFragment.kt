/*
 * The sign-in screen for phone number and password. Text watchers on both fields turn the login
 * button on and off. A tap runs length checks and then calls LoginPresenter.login. The presenter
 * answers through the LoginInteractor callbacks. On success, onLoginSuccess saves the token, phone
 * and profile flag in shared preferences, goes to MainActivity or PerfectInfoFragment, and
 * finishes this screen. The companion's open starts it in a new task inside ContainerActivity.
 */
package com.bratetix.cpm.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContainerActivity
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.login.entity.LoginResp
import com.bratetix.cpm.ui.login.password.PasswordFragment
import com.bratetix.cpm.ui.login.perfectInfo.PerfectInfoFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.widgets.LinksClickableTextView

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(LoginPresenter::class)
class LoginFragment : BaseFragement<LoginPresenter>(), LoginInteractor {
    private val TAG = LoginFragment::class.java.simpleName
    private val mEtName by bindView<EditText>(R.id.et_name)
    private val mEtPW by bindView<EditText>(R.id.et_pw)
    private val mIvHide by bindView<ImageView>(R.id.iv_hide)
    private val mTvForgetPW by bindView<TextView>(R.id.tv_forget_pw)
    private val mTvLogin by bindView<TextView>(R.id.tv_login)
    private val mTvRegister by bindView<TextView>(R.id.tv_register)
    private val mLctDeclatation by bindView<LinksClickableTextView>(R.id.lct_declaration)

    /**
     * Starts true, so the first tap on the eye icon reveals the password and the next tap masks it
     * again.
     */
    private var isPWHide: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.setContentView(R.layout.fragment_login, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // Fills the form with sample credentials for manual testing
    private fun test() {
        mEtName.text = SpannableStringBuilder("10000000000")
        mEtPW.text = SpannableStringBuilder("password")
    }

    private fun initView() {
        // The button stays disabled until both watchers report text in both fields;
        // onNextStateChange decides this after every edit.
        mTvLogin.isEnabled = false
        setOnClick(mTvForgetPW, 500) {
            PasswordFragment.open(this, PasswordFragment.OPEN_TYPE_FORGET_PW)
        }

        setOnClick(mTvRegister, 500) {
            PasswordFragment.open(this, PasswordFragment.OPEN_TYPE_REGISTER)
        }

        setOnClick(mTvLogin, 500) {

            // Only the length is checked. For example, a 10-character entry shows the error and
            // returns before the presenter is called, while any 11 characters pass, digits or not.
            var name = mEtName.text.toString()
            if (name.length != 11) {
                show("手机号码有误，请重新输入")
                return@setOnClick
            }
            var pw = mEtPW.text.toString()
            // A 5-character password stops here; 6 or more pass and reach presenter.login.
            if (pw.length < 6) {
                show("密码太短，请重新输入")
                return@setOnClick
            }
            // The presenter copies both values into its request and starts it; the reply comes
            // back through onLoginSuccess or onLoginFail.
            presenter.login(name, pw)
        }

        // The span type is ignored, so a click on any span opens the declaration page.
        mLctDeclatation.setSpanClickListener { type, _, _ ->
            DeclatationFragment.open(this)
        }

        setOnClick(mIvHide, 500) {
            if (isPWHide) {
                mIvHide.setImageResource(R.mipmap.ic_pw_open)
                isPWHide = false
                mEtPW.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // The selection is set to the text length so the cursor sits after the last
                // character after the input type changes.
                mEtPW.setSelection(mEtPW.text.toString().length)
            } else {
                mIvHide.setImageResource(R.mipmap.ic_pw_hide)
                isPWHide = true
                // TYPE_CLASS_TEXT must be combined with the password variation; the variation on
                // its own gives no text class to mask.
                mEtPW.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                mEtPW.setSelection(mEtPW.text.toString().length)
            }

        }

        // Both fields use the same callback, so the button state always reflects both fields, not
        // just the one edited.
        mEtPW.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        mEtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }


    private fun goMainActivity() {
        val intent = Intent()
        intent.setClass(getContext(), MainActivity::class.java)
        intent.putExtra("animType", BaseFragement.ALPHA)
        startActivity(intent)
    }

    // Login is enabled only when both name and password are filled in
    private fun onNextStateChange() {
        // TextUtils.isEmpty is true only for zero length, so a field holding only spaces still
        // counts as filled.
        val password = mEtPW.text.toString()
        val name = mEtName.text.toString()
        mTvLogin.isEnabled = (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(name))
    }


    override fun onLoginSuccess(data: LoginResp?) {
        show("登录成功")
        // With null data nothing is saved, and because the perfectInfo check below fails, the user
        // is sent to PerfectInfoFragment.
        data?.let { initLogin(it) }
        if (data != null && data.perfectInfo) {
            goMainActivity()
        } else {
            PerfectInfoFragment.open(this)
        }

        // Finishing after either navigation removes the login screen from the back stack.
        finish()
    }

    override fun onLoginFail(msg: String?) {
        // A null server message falls back to a default failure text.
        show(msg ?: "登录失败")
    }

    private fun initLogin(data: LoginResp) {
        Logger.t(TAG).d("initLogin")

        SharePreferenceUtil.setValue(sGetApplicationContext(), "authorization", data.authorization)
        // The phone comes from the presenter's request, that is, the name last passed to login,
        // not from the response.
        SharePreferenceUtil.setValue(sGetApplicationContext(), "phone", presenter.getLoginInfo().loginName)
        SharePreferenceUtil.setValue(sGetApplicationContext(), "perfectInfo", data.perfectInfo)


    }

    companion object {

        fun open(context: ContextHelper) {
            // The fragment to show is named by class in the "class_name" extra;
            // FLAG_ACTIVITY_CLEAR_TASK (which needs FLAG_ACTIVITY_NEW_TASK) starts the login in a
            // fresh task.
            val intent = Intent(context.getContext(), ContainerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(
                    "class_name",
                    LoginFragment::class.java.name)
            context.startActivity(intent, BaseFragement.HORIZONTAL)
        }


    }


}
