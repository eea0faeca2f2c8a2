/*
 * Hosts the home, training data, self-check and personal center fragments in one container and
 * switches between them from a bottom bar of four items. initFragment either creates and loads all
 * four fragments or, after recreation, looks up the existing ones, filling mFragments in tab
 * order. initView then marks the shown tab and wires the clicks. Every tab change, from a click or
 * from a ChangeTabEvent on the EventBus, goes through changeBottomView, which keeps mShowIndex and
 * the selected views in step with the visible fragment. Activity results are passed on to the
 * shown fragment, and onDestroy unregisters from the bus and unbinds the BLE wrapper if it is
 * connected.
 */
package com.bratetix.cpm

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bratetix.cpm.base.BaseActivity
import com.bratetix.cpm.event.ChangeTabEvent
import com.bratetix.cpm.ui.home.HomeFragment
import com.bratetix.cpm.ui.home.recovery.clearDevices
import com.bratetix.cpm.ui.personalCenter.PersonalCenterFragment
import com.bratetix.cpm.ui.selfcheck.SelfCheckFragment
import com.bratetix.cpm.ui.trainingData.TrainingDataFragment
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @file name MainActivity.kt
 * @function 主页面，含首页、训练数据、自检、个人中心四个标签页
 */
class MainActivity : BaseActivity() {
    /**
     * Implemented by a tab fragment that wants activity results; onActivityResult forwards them
     * only to the fragment shown at that moment.
     */
    interface OnActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private val TAG = MainActivity::class.java.simpleName
    private val mLlHome: LinearLayout by bindView(R.id.ll_home)
    private val mTvHome: TextView by bindView(R.id.tv_home)
    private val mIvHome: ImageView by bindView(R.id.iv_home)
    private val mLlTrainingData: LinearLayout by bindView(R.id.ll_training_data)
    private val mTvTrainingData: TextView by bindView(R.id.tv_training_data)
    private val mIvTrainingData: ImageView by bindView(R.id.iv_training_data)
    private val mLlSelfCheck: LinearLayout by bindView(R.id.ll_self_check)
    private val mTvSelfCheck: TextView by bindView(R.id.tv_self_check)
    private val mIvSelfCheck: ImageView by bindView(R.id.iv_self_check)
    private val mLlPersonalCenter: LinearLayout by bindView(R.id.ll_personal_center)
    private val mTvPersonalCenter: TextView by bindView(R.id.tv_personal_center)
    private val mIvPersonalCenter: ImageView by bindView(R.id.iv_personal_center)
    /**
     * Tab indexes, used both as positions in mFragments and as the values matched in
     * changeBottomView; 0 to 3 follow the bottom bar order.
     */
    private var home = 0
    private val trainingData = 1
    private val selfCheck = 2
    private val personalCenter = 3
    private val mFragments: Array<ISupportFragment?> = arrayOfNulls(4)
    /**
     * -1 means no tab has been chosen yet, which tells changeBottomView to skip the show/hide step
     * on its first call.
     */
    private var mShowIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Context.getColor(int) and the light status bar flag both need API 23, hence the check;
        // older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = getColor(R.color.color_ffffff)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setContentView(R.layout.activity_main)
        initFragment()
        initView()

        // Registered only after initView has set mShowIndex, so a ChangeTabEvent never meets the
        // -1 state; onDestroy undoes this registration.
        EventBus.getDefault().register(this)
    }

    private fun initFragment() {
        // A HomeFragment already in the fragment manager means the activity is being recreated
        // with its fragments restored, so they are reused rather than added a second time.
        val firstFragment = findFragment(HomeFragment::class.java)
        if (firstFragment == null) {
            mFragments[home] = HomeFragment()
            mFragments[trainingData] = TrainingDataFragment()
            mFragments[selfCheck] = SelfCheckFragment()
            mFragments[personalCenter] = PersonalCenterFragment()

            // Adds all four fragments to fl_container at once, shows the one at position home and
            // leaves the other three hidden.
            loadMultipleRootFragment(
                R.id.fl_container,
                home,
                mFragments[home],
                mFragments[trainingData],
                mFragments[selfCheck],
                mFragments[personalCenter]
            )
        } else {
            mFragments[home] = firstFragment
            mFragments[trainingData] = findFragment(TrainingDataFragment::class.java)
            mFragments[selfCheck] = findFragment(SelfCheckFragment::class.java)
            mFragments[personalCenter] = findFragment(PersonalCenterFragment::class.java)
        }
    }

    private fun initView() {
        // Runs after initFragment, so the first call only marks the shown tab as selected and sets
        // mShowIndex to it: home, or after a recreation the tab that was restored shown.
        changeBottomView(maxOf(home, mFragments.indexOfFirst { (it as? Fragment)?.isHidden == false }))
        mLlHome.setOnClick(10) {
            changeBottomView(home)
        }
        mLlTrainingData.setOnClick(10) {
            changeBottomView(trainingData)
        }
        mLlSelfCheck.setOnClick(10) {
            changeBottomView(selfCheck)
        }
        mLlPersonalCenter.setOnClick(10) {
            changeBottomView(personalCenter)
        }
    }

    /**
     * index must be 0..3, because it indexes mFragments. For example, going from home to selfCheck
     * deselects home's text and icon, selects selfCheck's, shows mFragments[2], hides
     * mFragments[0] and sets mShowIndex to 2; tapping selfCheck again then returns at once.
     */
    private fun changeBottomView(index: Int) {
        if (mShowIndex == index) {
            return
        }

        when (mShowIndex) {
            home -> {
                mTvHome.isSelected = false
                mIvHome.isSelected = false
            }
            trainingData -> {
                mTvTrainingData.isSelected = false
                mIvTrainingData.isSelected = false
            }
            selfCheck -> {
                mTvSelfCheck.isSelected = false
                mIvSelfCheck.isSelected = false
            }
            personalCenter -> {
                mTvPersonalCenter.isSelected = false
                mIvPersonalCenter.isSelected = false
            }
        }

        when (index) {
            home -> {
                mTvHome.isSelected = true
                mIvHome.isSelected = true
            }
            trainingData -> {
                mTvTrainingData.isSelected = true
                mIvTrainingData.isSelected = true
            }
            selfCheck -> {
                mTvSelfCheck.isSelected = true
                mIvSelfCheck.isSelected = true
            }
            personalCenter -> {
                mTvPersonalCenter.isSelected = true
                mIvPersonalCenter.isSelected = true
            }
        }

        // Skipped on the first call, since loadMultipleRootFragment has already shown home and no
        // earlier fragment needs hiding.
        if (mShowIndex != -1) {
            showHideFragment(mFragments[index], mFragments[mShowIndex])
        }

        mShowIndex = index
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        clearDevices()
        // The wrapper is unbound only when it reports a live connection.
        if (BleSdkWrapper.isConnected()) {
            BleSdkWrapper.unBind()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.t(TAG).d("mainActivity onActivityResult")
        // initView has already set mShowIndex to 0..3 during onCreate; a fragment that does not
        // implement the listener receives nothing through this path.
        val childFragment = mFragments[mShowIndex]
        if (childFragment is OnActivityResultListener) {
            childFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Events posted from any thread are delivered on the main thread, where changeBottomView may
     * change views and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(event: ChangeTabEvent) {
        changeBottomView(event.index)
    }
}
