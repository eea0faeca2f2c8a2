/*
 * Callbacks through which the presenter delivers first-page and next-page news results, or failure
 * messages, to the view.
 */
package com.bratetix.cpm.ui.personalCenter.news

import com.bratetix.cpm.ui.personalCenter.news.entity.NewsEntity

interface PersonalNewsInteractor {
    fun onNewsSuccess(data: List<NewsEntity>?, hasMore: Boolean)
    fun onNewsFail(msg: String?)
    fun onNewsMoreSuccess(data: List<NewsEntity>?, hasMore: Boolean)
    fun onNewsMoreFail(msg: String?)
}
