/*
 * Loads the help list for a PersonalHelpInteractor view. In onCreate, createRequest registers a
 * request under helpAction whose factory calls getHelp with one shared EmptyReq. refresh restarts
 * it, so it depends on that registration having run first. A successful Result forwards its data
 * list, and an unsuccessful one forwards its message. An error in the stream itself forwards the
 * localized network error text.
 */
package com.bratetix.cpm.ui.personalCenter.help

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.PersonalCenterServices
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpResp
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.data.Result
import io.reactivex.functions.BiConsumer

class PersonalHelpPresenter : BasePresenter<PersonalHelpInteractor>() {

    /**
     * This id ties the registration in createRequest to the start in refresh.
     */
    private val helpAction = 2310
    private val mEmptyReq = EmptyReq()
    private val mService: PersonalCenterServices by lazy { RetrofitManager.retrofit.create(PersonalCenterServices::class.java) }


    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }


    fun refresh() {
        start(helpAction)
    }


    private fun createRequest() {
        produce(helpAction, Strategy.DELIVER_ONLY_ONCE, {
            async(mService.getHelp(mEmptyReq))
        }, BiConsumer<PersonalHelpInteractor, Result<HelpResp>> {
            interactor, result ->
            when {
                // result.result may be null, in which case onHelpSuccess receives null, and the
                // fragment shows that as an empty list.
                result.isSuccessful -> interactor.onHelpSuccess(result.result?.data)
                else -> interactor.onHelpFail(result.message)
            }
        }, BiConsumer { interactor, _ ->
            interactor.onHelpFail(sGetApplicationContext().getString(R.string.text_net_error))
        })
    }

}
