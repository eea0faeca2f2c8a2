/*
 * Settings screen that links to password change, the declaration page and logout, and shows a
 * version label. Logout is requested from SettingPresenter, and its answer comes back through
 * SettingInteractor. On success, the stored session and profile preferences are reset and the
 * login screen opens; on failure, the returned message is shown and the screen stays open.
 */
package com.bratetix.cpm.ui.personalCenter.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.login.DeclatationFragment
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.widgets.LinksClickableTextView
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(SettingPresenter::class)
class SettingFragment : BaseFragement<SettingPresenter>(), SettingInteractor {

    private val mIvBack by bindView<ImageView>(R.id.iv_left)
    private val mLlPassword by bindView<LinearLayout>(R.id.ll_password)
    private val mTvVersion by bindView<TextView>(R.id.tv_version)
    private val mTvLogout by bindView<TextView>(R.id.tv_logout)
    private val mLctDeclatation by bindView<LinksClickableTextView>(R.id.lct_declaration)

    companion object {
        fun open(context: ContextHelper) {
            val bundle = Bundle()
            FragmentContainerActivity.open(context, SettingFragment::class.java.name, bundle, BaseFragement.HORIZONTAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_setting, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIvBack.setOnClick(10) { finish() }
        // The version label is a literal set here, not read from the app package.
        mTvVersion.text = "1.0"
        // Opens the password change screen, passing this fragment as the ContextHelper.
        mLlPassword.setOnClick(500) { ModifyPasswordFragment.open(this) }
        mTvLogout.setOnClick(500) {
            presenter.logout()
        }

        // Every span click in the declaration text opens the same page, and the listener's three
        // arguments are ignored.
        mLctDeclatation.setSpanClickListener { _, _, _ ->
            DeclatationFragment.open(this)
        }
    }

    /**
     * Preferences are reset before the login screen opens, so the old session's values are already
     * gone when it starts.
     */
    override fun onLogoutSuccess() {
        clearSp()
        LoginFragment.open(this)
    }

    /**
     * Keys are overwritten rather than removed: string values become "" and perfectInfo becomes
     * false.
     */
    private fun clearSp() {
        SharePreferenceUtil.setValue(sGetApplicationContext(), "authorization", "")
        SharePreferenceUtil.setValue(sGetApplicationContext(), "phone", "")
        SharePreferenceUtil.setValue(sGetApplicationContext(), "perfectInfo", false)
        SharePreferenceUtil.setValue(sGetApplicationContext(), "cityName", "")
        SharePreferenceUtil.setValue(sGetApplicationContext(), "userName", "")
        SharePreferenceUtil.setValue(sGetApplicationContext(), "userIcon", "")
    }


    /**
     * The message is shown as the presenter gives it, and it may be null.
     */
    override fun onLogoutFail(msg: String?) {
        show(msg)
    }
}
