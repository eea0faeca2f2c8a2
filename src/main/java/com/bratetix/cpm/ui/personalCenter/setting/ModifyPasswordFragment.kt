/*
 * Screen for changing the account password. It reads the old, new and confirmation fields, checks
 * them locally, and only then asks ModifyPasswordPresenter to send the change while a progress bar
 * is shown. The presenter answers through the ModifyPasswordInteractor callbacks, and either
 * answer hides the progress bar. On success, the returned authorization value replaces the stored
 * "authorization" preference, and then the screen closes.
 */
package com.bratetix.cpm.ui.personalCenter.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(ModifyPasswordPresenter::class)
class ModifyPasswordFragment : BaseFragement<ModifyPasswordPresenter>(), ModifyPasswordInteractor {
    private val mIvBack by bindView<ImageView>(R.id.iv_left)
    private val mTvSave by bindView<TextView>(R.id.tv_save)
    private val mEtOldPw by bindView<EditText>(R.id.et_old_pw)
    /**
     * Confirmation field, compared with mEtNewPw before any request is sent.
     */
    private val mEtNewPw2 by bindView<EditText>(R.id.et_new_pw_2)
    private val mEtNewPw by bindView<EditText>(R.id.et_new_pw)
    private val mPb by bindView<ProgressBar>(R.id.pb)


    companion object {
        // Opens this screen in FragmentContainerActivity by class name with an empty bundle.
        fun open(context: ContextHelper) {
            val bundle = Bundle()
            FragmentContainerActivity.open(context, ModifyPasswordFragment::class.java.name, bundle, BaseFragement.HORIZONTAL)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_modify_password, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIvBack.setOnClick { finish() }
        // The checks run in order, and the first one that fails shows its message and returns, so
        // no request is sent and no progress bar appears; for example, an old password "abc"
        // passes the empty check but stops at the length check.
        mTvSave.setOnClick(500) {
            val pwOld = mEtOldPw.text.toString()
            val pwNew = mEtNewPw.text.toString()
            val pwNew2 = mEtNewPw2.text.toString()
            if (pwOld.isEmpty()) {
                show("请输入原密码")
                return@setOnClick
            }
            // The old password is only checked for a minimum length of 6 here; whether it is
            // correct is decided by the server's reply.
            if (pwOld.length < 6) {
                show("原密码位数不够")
                return@setOnClick
            }
            if (pwNew.isEmpty()) {
                show("请输入密码")
                return@setOnClick
            }
            if (pwNew.length < 6) {
                show("密码位数不够")
                return@setOnClick
            }
            if (pwNew2.isEmpty()) {
                show("请再次输入密码")
                return@setOnClick
            }
            if (pwNew2.length < 6) {
                show("确认密码位数不够")
                return@setOnClick
            }

            // This runs only after both new fields have passed the length checks, so "123456"
            // against "1234567" reaches this branch and stops.
            if (pwNew != pwNew2) {
                show("两次密码不一致")
                return@setOnClick
            }
            // The progress bar is hidden only by onChangePwFail or onChangePwSuccess, so every
            // presenter reply must reach one of them.
            showProgress()
            presenter.changePw(pwOld, pwNew, pwNew2)
        }

    }

    fun showProgress() {
        mPb.visibility = View.VISIBLE
    }

    fun hideProgress() {
        mPb.visibility = View.GONE
    }


    override fun onChangePwFail(msg: String?) {
        hideProgress()
        show(msg)
    }

    /**
     * The authorization argument can be null when the response has no result, and that null is
     * what gets stored; this is the same key SettingFragment resets on logout.
     */
    override fun onChangePwSuccess(authorization: String?) {
        hideProgress()
        Logger.t("changePwSuccess").d("onChangePwSuccess")
        SharePreferenceUtil.setValue(sGetApplicationContext(),"authorization",authorization)
        show("密码修改成功")
        finish()
    }
}
