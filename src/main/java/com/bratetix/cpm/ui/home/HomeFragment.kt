/*
 * Home screen that lists its content through HomeAdapter in a non-paging recycler view and answers
 * the adapter's click callbacks by opening other screens. On lazy init it requests the user's
 * info. The success callback derives a city from the address and then requests banner and weather
 * data, so the two network calls run in that order. Presenter results come back through the
 * HomeInteractor callbacks. The bluetooth list result arrives through the MainActivity result
 * listener and updates the adapter and the wristband label.
 */
package com.bratetix.cpm.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.ui.home.adapter.HomeAdapter
import com.bratetix.cpm.ui.home.bluelist.BlueListFragment
import com.bratetix.cpm.ui.home.calendar.CalendarFragment
import com.bratetix.cpm.ui.home.entity.BannerPathResp
import com.bratetix.cpm.ui.home.entity.HomeResp
import com.bratetix.cpm.ui.home.help.HelpFragment
import com.bratetix.cpm.ui.home.inputParam.InputParamFragment
import com.bratetix.cpm.ui.personalCenter.entity.UserInfoResp
import com.bratetix.cpm.ui.web.WebviewFragment
import com.bratetix.cpm.utils.bindView
import com.orhanobut.logger.Logger
import com.dorrorel.widgets.layout.PlaceHolders
import com.dorrorel.widgets.layout.PlaceHoldersListener
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(HomePresenter::class)
class HomeFragment : BaseFragement<HomePresenter>(), HomeAdapter.HomeClickListener, MainActivity.OnActivityResultListener, HomeInteractor {

    /**
     * Request code passed to BlueListFragment.openForResult and matched in onActivityResult; both
     * uses must stay equal.
     */
    private val request_code_bluetooth = 2020

    private val mRv by bindView<LoadMoreRecyclerView>(R.id.rv)
    private val mTvWristband by bindView<TextView>(R.id.tv_wristband)

    private val mPlaceHolders by lazy {
        PlaceHolders(R.layout.layout_loading, R.layout.layout_empty, R.layout.layout_failure)
    }

    private val mLoadingView by lazy {
        mPlaceHolders.getLoadingView(context, mRv)
    }

    private val mEmptyView by lazy {
        mPlaceHolders.getEmptyView(context, mRv)
    }

    private val mErrorView by lazy {
        mPlaceHolders.getErrorView(context, mRv, object : PlaceHoldersListener {
            override fun onPlaceHolderClicked(view: View) {
            }
        })
    }


    /**
     * Created on first use with this fragment as its click listener; initView attaches it to the
     * recycler view.
     */
    private val mAdapter by lazy {
        HomeAdapter(this, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_home, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Starts the chain here: user info first, then the banner request issued from
     * onPersonInfoSuccess.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        presenter.getUserInfo()
    }

    private fun initView() {
        mRv.layoutManager = LinearLayoutManager(context)
        mRv.adapter = mAdapter
        // Paging is switched off, so the list shows only what the adapter already holds.
        mRv.setLoadMoreEnable(false)
        mAdapter.refeshData()
    }

    override fun onBannerClick(data: BannerPathResp) {
        WebviewFragment.open(this, data.infoUrl)
    }

    override fun onHelpClick() {
        HelpFragment.open(this)
    }

    override fun onCalendarClick() {
        CalendarFragment.open(this)
    }

    override fun onOpenBloothListClick(y:Float) {

            BlueListFragment.openForResult(this,y, request_code_bluetooth)

    }

    override fun onCpmDeviceClick(type: Int) {
        InputParamFragment.open(this, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.t("HomeFragment").d("HomeFragment onActivityResult")
        if (requestCode == request_code_bluetooth && resultCode == Activity.RESULT_OK) {
            // Missing extras default to 0, so a null intent gives count 0 and type 0, which hides
            // the wristband label.
            val count =data?.getIntExtra("key_devices_count",0)
            val type = data?.getIntExtra("key_devices_type",0)?:0
            mAdapter.refreshBlueCount(count?:0)
            mAdapter.refreshCpm(type)
            // For example, type 5 shows the wristband label, while types 0 to 3 hide it.
            if(type >= 4){
                mTvWristband.visibility =View.VISIBLE
            }
            else{
                mTvWristband.visibility =View.GONE
            }
        }
    }

    override fun onBannerSuccess(data: HomeResp?) {
        // A null response is ignored, leaving the adapter as it was.
        data?.let {
            mAdapter.refreshBanner(data)
            mAdapter.refreshWeather(it.weather)
        }
    }

    override fun onBannerFail(msg: String?) {
        show(msg)
    }

    override fun onPersonInfoSuccess(data: UserInfoResp?) {
        data?.let {
            mAdapter.refreshName(it.name)
            // An address with a space sends its second word as the city, so "Hubei Wuhan Hongshan"
            // sends "Wuhan"; an address without a space is sent whole. Any exception in this block
            // is swallowed, and then no banner request is made.
            try {
                if (data.address.contains(" "))
                    presenter.getBanner(data.address.split(" ")[1])
                else
                    presenter.getBanner(data.address)
            } catch (e: Exception) {

            }

        }

    }

    override fun onPersonInfoFail(msg: String?) {
        show(msg)
    }
}
