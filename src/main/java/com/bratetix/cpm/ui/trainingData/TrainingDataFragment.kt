/*
 * Shows a month of training data in a recycler list, with the requests run by
 * TrainingDataPresenter. On lazy init it asks for the current year and month with recovery
 * position 0, and it fills the presenter's month selector. Adapter callbacks change fields of the
 * presenter's shared request, fetch again and show the progress bar. Results come back through the
 * interactor callbacks. These either refresh the adapter from the presenter's stored request and
 * months, or swap the list's empty view between the loading, empty and error placeholders.
 */
package com.bratetix.cpm.ui.trainingData

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.home.calendar.CalendarFragment
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.trainingData.adapter.TrainingDataAdapter
import com.bratetix.cpm.ui.trainingData.entity.TrainDataResp
import com.bratetix.cpm.utils.bindView
import com.dorrorel.widgets.layout.PlaceHolders
import com.dorrorel.widgets.layout.PlaceHoldersListener
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView
import java.util.Calendar
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrainingDataPresenter::class)
class TrainingDataFragment : BaseFragement<TrainingDataPresenter>(), TrainingDataAdapter.TrainingDataClickListener, TrainingDataInteractor {

    private val mRv: LoadMoreRecyclerView by bindView(R.id.rv)
    private val mPb: ProgressBar by bindView(R.id.pb)

    private val mPlaceHolders by lazy {
        PlaceHolders(R.layout.layout_loading, R.layout.layout_empty, R.layout.layout_failure)
    }
    /**
     * The placeholder views are built lazily against mRv, so they must not be read before the view
     * is bound, which initView in onViewCreated ensures.
     */
    private val mLoadingView by lazy { mPlaceHolders.getLoadingView(context, mRv) }
    private val mEmptyView by lazy { mPlaceHolders.getEmptyView(context, mRv) }
    private val mErrorView by lazy {
        mPlaceHolders.getErrorView(context, mRv, object : PlaceHoldersListener {
            override fun onPlaceHolderClicked(view: View) {
                // All arguments are null, so a retry repeats the last request with its stored
                // position, year and month.
                presenter.getTrainData(null, null, null)
            }
        })
    }
    private val mAdapter by lazy { TrainingDataAdapter(this, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_training_data, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        mRv.layoutManager = LinearLayoutManager(context)
        mRv.adapter = mAdapter
        mRv.isLoadMoreEnable = false
        mRv.isNestedScrollingEnabled = true
        // The loading placeholder fills the list until onTrainDataSuccess or onTrainDataFail
        // replaces it.
        mAdapter.setEmptyView(mLoadingView)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, which the request and getMonths
        // expect.
        val month = calendar.get(Calendar.MONTH) + 1
        presenter.getTrainData(0, year, month)
        // This fills presenter.months, which onMonthClick compares against and which is handed to
        // the adapter.
        presenter.getMonths(month)
    }

    override fun onOpenCalendar() {
        CalendarFragment.open(this)
    }

    override fun onRecoveryPosClick(position: Int) {
        // Only the recovery position changes, so the stored year and month are kept.
        presenter.getTrainData(position, null, null)
        showProgress()
    }

    override fun onMonthClick(position: Int, value: Int?) {
        // The month changes, in last year when it is later than this month; the stored position is reused.
        presenter.getTrainData(null, Calendar.getInstance().get(Calendar.YEAR) - if ((value ?: 0) > presenter.months[0]) 1 else 0, value)
        // For example, in March months[0] is 3, so clicking 11 requests November of the previous
        // year. monthPos is read back in onTrainDataSuccess to tell the adapter which month is
        // selected.
        presenter.trainDataReq.monthPos = position
        showProgress()
    }

    override fun onHistoryItemClick(data: TrainDayResp) {
        TrainSummarySingleFragment.open(this@TrainingDataFragment, data)
    }

    override fun onTrainDataSuccess(data: TrainDataResp?) {
        // A null body from a successful result shows the empty placeholder, not an error.
        if (data == null) {
            mAdapter.setEmptyView(mEmptyView)
        } else {
            val recovPos = presenter.trainDataReq.position
            val pos = presenter.trainDataReq.monthPos
            // The adapter gets the recovery position and month index stored in the presenter's
            // request, not values from the response.
            mAdapter.refeshData(data, recovPos, pos, presenter.months)
        }
        hideProgress()
    }

    override fun onTrainDataFail(msg: String?) {
        hideProgress()
        // The error placeholder's click handler retries the last request.
        mAdapter.setEmptyView(mErrorView)
        show(msg)
    }

    private fun showProgress() {
        mPb.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mPb.visibility = View.GONE
    }
}
