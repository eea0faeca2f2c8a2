/*
 * Shows the help screen as a list of help items. On creation the fragment asks its presenter to
 * load, and the presenter reports back through onHelpSuccess or onHelpFail. The adapter's empty
 * view switches between the loading, empty and error placeholders. Tapping the error placeholder
 * retries through presenter.refresh, and the companion open launches the screen inside
 * FragmentContainerActivity.
 */
package com.bratetix.cpm.ui.personalCenter.help

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.personalCenter.help.adapter.PersonalHelpAdapter
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpItemResp
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.dorrorel.widgets.layout.PlaceHolders
import com.dorrorel.widgets.layout.PlaceHoldersListener
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(PersonalHelpPresenter::class)
class PersonalHelpFragment : BaseFragement<PersonalHelpPresenter>(), PersonalHelpInteractor, PersonalHelpAdapter.HelpClickListener {

    private val mIvBack: ImageView by bindView(R.id.iv_left)
    internal val mRv: LoadMoreRecyclerView by bindView(R.id.rv)
    /**
     * The placeholder views are built lazily from context and mRv, so they should only be read
     * once the fragment's view has been created.
     */
    internal val mPlaceHolders: PlaceHolders by lazy { PlaceHolders(R.layout.layout_loading, R.layout.layout_empty, R.layout.layout_failure) }
    private val mLoadingView: View by lazy { mPlaceHolders.getLoadingView(context, mRv) }
    private val mEmptyView: View by lazy { mPlaceHolders.getEmptyView(context, mRv) }
    private val mErrorView: View by lazy {
        mPlaceHolders.getErrorView(context, mRv, object : PlaceHoldersListener {
            override fun onPlaceHolderClicked(view: View) {
                presenter.refresh()
            }
        })
    }

    private val mAdapter: PersonalHelpAdapter by lazy { PersonalHelpAdapter(this, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts here, before any view exists, and the outcome comes back later through
        // onHelpSuccess or onHelpFail.
        presenter.refresh()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = setContentView(R.layout.fragment_personal_help, inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        mIvBack.setOnClick {
            finish()
        }
        mRv.layoutManager = LinearLayoutManager(context)
        mRv.adapter = mAdapter
        // Paging is off because the presenter fetches the whole list with one request that has no
        // page parameters.
        mRv.isLoadMoreEnable = false
        // The loading placeholder stays visible until one of the result callbacks replaces it.
        mAdapter.emptyView = mLoadingView

    }


    override fun onHelpSuccess(data: List<HelpItemResp>?) {
        // A null list and an empty list are handled the same way and both show the empty
        // placeholder; any other list goes to refeshData.
        if (data == null || data.isEmpty())
            mAdapter.emptyView = mEmptyView
        else
            mAdapter.refeshData(data)

    }

    override fun onHelpFail(msg: String?) {
        // The error placeholder replaces whatever was showing, and tapping it calls
        // presenter.refresh to retry; msg is also passed to show.
        mAdapter.emptyView = mErrorView
        show(msg)
    }

    /**
     * Taps on items do nothing.
     */
    override fun onHelpClick(data: HelpItemResp) {}

    companion object {
        fun open(context: ContextHelper) {
            val b = Bundle()
            // The fragment is named by its class name and gets an empty argument bundle.
            FragmentContainerActivity.open(context, PersonalHelpFragment::class.java.name, b, BaseFragement.HORIZONTAL)
        }
    }

}
