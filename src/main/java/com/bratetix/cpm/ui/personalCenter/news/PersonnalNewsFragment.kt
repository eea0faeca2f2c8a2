/*
 * Shows the personal news list. It asks its presenter for the first page when created and fills a
 * load-more RecyclerView through PersonalNewsAdapter. It turns the presenter's callbacks into list
 * content or placeholder views. Until data arrives the adapter shows a loading view. An empty
 * result swaps in an empty view, and a failed first load swaps in an error view whose click
 * refreshes again. Reaching the list end calls presenter.more() only while the last result
 * reported more pages. Tapping an item opens its url in WebviewFragment.
 */
package com.bratetix.cpm.ui.personalCenter.news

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
import com.bratetix.cpm.ui.personalCenter.news.adapter.PersonalNewsAdapter
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsEntity
import com.bratetix.cpm.ui.web.WebviewFragment
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.dorrorel.widgets.layout.PlaceHolders
import com.dorrorel.widgets.layout.PlaceHoldersListener
import com.dorrorel.widgets.recycleview.ILoadMoreListener
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(PersonalNewsPresenter::class)
class PersonnalNewsFragment : BaseFragement<PersonalNewsPresenter>(), PersonalNewsAdapter.NewsClickListener, PersonalNewsInteractor {

    private val mIvBack: ImageView by bindView(R.id.iv_left)
    internal val mRv: LoadMoreRecyclerView by bindView(R.id.rv)

    internal val mPlaceHolders: PlaceHolders by lazy {
        PlaceHolders(R.layout.layout_loading, R.layout.layout_empty, R.layout.layout_failure)
    }

    /**
     * Built on first use with mRv as parent and context, then reused for every later swap.
     */
    private val mLoadingView: View by lazy { mPlaceHolders.getLoadingView(context, mRv) }

    private val mEmptyView: View by lazy { mPlaceHolders.getEmptyView(context, mRv) }

    private val mErrorView: View by lazy {
        mPlaceHolders.getErrorView(context, mRv, object : PlaceHoldersListener {
            override fun onPlaceHolderClicked(view: View) {
                presenter.refresh()
            }
        })
    }

    private val mAdapter: PersonalNewsAdapter by lazy {
        PersonalNewsAdapter(this, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_personal_news, inflater, container)
    }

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
        // Load-more stays off until the first successful page reports whether another page exists.
        mRv.isLoadMoreEnable = false
        mRv.setListener(object : ILoadMoreListener {
            override fun onLoadMore() {
                presenter.more()
            }
        })
        // The loading view is the adapter's empty view until the first response replaces it.
        mAdapter.setEmptyView(mLoadingView)
    }

    override fun onNewsClick(data: NewsEntity) {
        Logger.t("news_debug").d("onNewsClick infoUrl= "+ data.url)
        WebviewFragment.open(this@PersonnalNewsFragment, data.url)
    }

    override fun onNewsSuccess(data: List<NewsEntity>?, hasMore: Boolean) {
        mRv.isLoadMoreEnable = hasMore
        // A first page with null or no items shows the empty view and leaves the adapter's data
        // unchanged.
        if (data.isNullOrEmpty()) {
            mAdapter.setEmptyView(mEmptyView)
        } else {
            mAdapter.refeshData(data)
        }
    }

    override fun onNewsFail(msg: String?) {
        mAdapter.setEmptyView(mErrorView)
        show(msg)
    }

    override fun onNewsMoreSuccess(data: List<NewsEntity>?, hasMore: Boolean) {
        Logger.t("news_debug").d("onNewsMoreSuccess $hasMore" )
        mRv.isLoadMoreEnable = hasMore
        // An empty later page adds nothing, and the hasMore flag set above still decides whether
        // loading continues.
        if (!data.isNullOrEmpty()) {
            mAdapter.moreData(data)
        }
    }

    /**
     * Only a message is shown and the loaded items stay. The presenter does not advance the page,
     * so the next load-more asks for the same page again.
     */
    override fun onNewsMoreFail(msg: String?) {
        show(msg)
    }

    companion object {
        /**
         * Opens this fragment inside FragmentContainerActivity by class name, with an empty
         * argument bundle and the HORIZONTAL option.
         */
        fun open(context: ContextHelper) {
            val bundle = Bundle()
            FragmentContainerActivity.open(context, PersonnalNewsFragment::class.java.name, bundle, BaseFragement.HORIZONTAL)
        }
    }
}
