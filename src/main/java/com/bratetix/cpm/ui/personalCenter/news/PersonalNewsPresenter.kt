/*
 * Loads pages of news through a Retrofit service and reports them to the attached
 * PersonalNewsInteractor. onCreate registers two requests, one for the first page and one for
 * later pages, and both read the shared mNewsReq. refresh() and more() start these requests by
 * their action ids. Each success advances mNewsReq.pageNo, so the next request asks for the
 * following page.
 */
package com.bratetix.cpm.ui.personalCenter.news

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.PersonalCenterServices
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsReq
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsResp
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.data.Result

class PersonalNewsPresenter : BasePresenter<PersonalNewsInteractor>() {
    /**
     * Action ids that link each start() call to the request registered for it in createRequest.
     */
    private val refreshAction = 2120
    private val moreAction = 2121

    private val mService: PersonalCenterServices by lazy {
        RetrofitManager.getRetrofit().create(PersonalCenterServices::class.java)
    }

    private var mNewsReq = NewsReq()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    fun refresh() {
        // Resetting to page 1 also restarts paging for later more() calls, because both actions
        // share mNewsReq.
        mNewsReq.pageNo = 1
        start(refreshAction)
    }

    fun more() {
        start(moreAction)
    }

    private fun createRequest() {
        //初始加载
        produce(refreshAction, Strategy.DELIVER_ONLY_ONCE,
                {
                    mService.getInfoList(mNewsReq).async()
                },
                { view, result: Result<NewsResp> ->
                    if (result.isSuccessful) {
                        // hasMore compares the page just loaded with totalPage, with null counting
                        // as 0: page 1 of 3 gives true and page 3 of 3 gives false. pageNo
                        // advances only on success, so a failed request is retried with the same
                        // page.
                        view.onNewsSuccess(result.result?.data, mNewsReq.pageNo < result.result?.totalPage?: 0)
                        mNewsReq.pageNo++
                    } else view.onNewsFail(result.message)
                },
                { view, _ ->
                    view.onNewsFail(sGetApplicationContext().getString(R.string.text_net_error))
                })
        //加载更多
        produce(moreAction, Strategy.DELIVER_ONLY_ONCE,
                {
                    mService.getInfoList(mNewsReq).async()
                },
                { view, result: Result<NewsResp> ->
                    if (result.isSuccessful) {
                        view.onNewsMoreSuccess(result.result?.data, mNewsReq.pageNo < result.result?.totalPage?: 0)
                        mNewsReq.pageNo++
                    } else view.onNewsMoreFail(result.message)
                },
                { view, _ ->
                    view.onNewsMoreFail(sGetApplicationContext().getString(R.string.text_net_error))
                })

    }
}
