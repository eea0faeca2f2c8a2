/*
 * Shows the splash layout and calls clearDevices. After two seconds it reads the stored guide,
 * login and profile flags and opens the guide, login, profile-completion or main screen, then
 * finishes itself. A back press before the delay ends clears isActivity, and the delayed task then
 * does nothing.
 */
package com.bratetix.cpm

import android.content.Intent
import com.bratetix.cpm.base.BaseActivity
import com.bratetix.cpm.ui.guide.GuideFragment
import com.bratetix.cpm.ui.home.recovery.clearDevices
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.ui.login.perfectInfo.PerfectInfoFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.orhanobut.logger.Logger
import android.os.Bundle

/**
 * @file name SplashActivity.kt
 * @function 闪屏页
 */
class SplashActivity : BaseActivity() {
    /**
     * Set to false by a back press; checked when the delayed task runs, so no screen opens after
     * the user has left.
     */
    private var isActivity = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        
        clearDevices()
    
        // Runs on the main thread 2000 ms after posting; the finish() at its end removes the
        // splash whichever screen was opened.
        findViewById<SimpleDraweeView>(R.id.sdv).postDelayed({
            if (!isActivity) {
                return@postDelayed
            }
            // Defaults to true, so a first launch with nothing stored goes to the guide whatever
            // the login state.
            val showGuide = SharePreferenceUtil.getBooleanValue(context, KEY_SHOW_GUIDE, true)
            val loginName = SharePreferenceUtil.getStringValue(context, KEY_LOGIN_NAME)
            val isPerfectInfo = SharePreferenceUtil.getBooleanValue(context, KEY_PERFECT_INFO, false)
            val auth = SharePreferenceUtil.getStringValue(context, KEY_AUTHORIZATION, "")
            val log = Logger.t("SplashActivity")
            log.d("showGuide= $showGuide loginName= $loginName isPerfectInfo= $isPerfectInfo")
            // 不输出令牌本身，只记录是否存在
            Logger.t("SplashActivity").d("auth= ${if (auth.isNullOrEmpty()) "empty" else "***"}")
            if (showGuide) {
                GuideFragment.open(this)
            } else {
                // A stored login name with isPerfectInfo false, its default, leads to profile
                // completion; only when both are set does the main screen open.
                if (loginName.isNullOrEmpty()) {
                    goLogin()
                } else {
                    if (isPerfectInfo) {
                        goMain()
                    } else {
                        goPerfectInfo()
                    }
                }
            }
            finish()
        }, 2000)
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        isActivity = false
    }

    private fun goPerfectInfo() {
        PerfectInfoFragment.open(this)
    }

    private fun goLogin() {
        LoginFragment.open(this)
    }

    private fun goMain() {
        Intent().run {
            setClass(this@SplashActivity, MainActivity::class.java)
            putExtra("animType", BaseActivity.ALPHA)
            startActivity(this)
        }
    }
}

/**
 * Keys for SharePreferenceUtil; KEY_LOGIN_NAME is stored under "phone".
 */
const val KEY_SHOW_GUIDE = "showGuide"
const val KEY_LOGIN_NAME = "phone"
const val KEY_PERFECT_INFO = "perfectInfo"
const val KEY_AUTHORIZATION = "authorization"
const val KEY_USER_ICON = "userIcon"
@Deprecated(message = "使用了个人中心接口，暂时不用")
const val KEY_USER_NAME = "userName"
@Deprecated(message = "使用了个人中心接口，暂时不用")
const val KEY_CITY_NAME = "cityName"
