/*
 * Sends profile fields or an image file through LoginService as two asynchronous requests and
 * reports each outcome to the attached PerfectInfoInteractor. onCreate registers both requests
 * under their action ids. perfectInfo and uploadPhoto first store their input in mReq or mImgFile
 * and then start the matching id, so the factory reads that stored state when the request runs.
 * Results and thrown errors each map to a success or failure callback.
 */
package com.bratetix.cpm.ui.login.perfectInfo

import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.login.LoginService
import com.bratetix.cpm.ui.login.entity.LoginResp
import com.bratetix.cpm.ui.login.perfectInfo.entity.UserInfoReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.data.Result

import io.reactivex.functions.BiConsumer

import java.io.File

import nucleus5.presenter.Factory

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PerfectInfoPresenter : BasePresenter<PerfectInfoInteractor>() {

    /**
     * These ids tie each start call to the request registered for it in createRequest.
     */
    private val perfectInfoAction = 2031
    private val uploadPhotoAction = 2091
    /**
     * Reused across calls, and each perfectInfo call overwrites all six fields before sending.
     */
    private var mReq = UserInfoReq()
    private var mImgFile: File? = null
    /**
     * Built on first use, which is the first request that runs.
     */
    private val mService by lazy { RetrofitManager.getRetrofit().create(LoginService::class.java) }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Registration happens here, so perfectInfo or uploadPhoto can start either id only after
        // onCreate.
        createRequest()
    }

    /**
     * 完善资料
     */
    fun perfectInfo(name: String, sex: String, age: String, address: String, malady: String, photo: String?) {
        mReq.name = name
        mReq.sex = sex
        mReq.age = age
        mReq.address = address
        mReq.malady = malady
        mReq.photo = photo
        start(perfectInfoAction)
    }

    /**
     * 上传图片
     */
    fun uploadPhoto(imgFile: File) {
        mImgFile = imgFile
        start(uploadPhotoAction)
    }


    private fun createRequest() {
        produce(perfectInfoAction, Strategy.DELIVER_ONLY_ONCE, Factory {
            mService.setUserInfo(mReq).async()
        }, BiConsumer<PerfectInfoInteractor, Result<LoginResp>> { interactor, result ->
            if (result.isSuccessful) {
                interactor.onInfoSuccess()
            } else {
                // A failed result with no message is reported as a network error.
                interactor.onInfoFail(result.message ?: sGetApplicationContext().getString(R.string.text_net_error))
            }
        }, BiConsumer<PerfectInfoInteractor, Throwable> { interactor, _ ->
            interactor.onInfoFail(sGetApplicationContext().getString(R.string.text_net_error))
        })

        produce(uploadPhotoAction, Strategy.DELIVER_ONLY_ONCE, Factory {
            mService.uploadImg(createRequestBody(mImgFile)).async()
        }, BiConsumer<PerfectInfoInteractor, Result<String?>> { interactor, result ->
            if (result.isSuccessful) {
                interactor.onUplaodFileSuccess(result.result)
            } else {
                // The message is passed on unchanged and may be null, unlike the profile request,
                // which substitutes the network error text.
                interactor.onUploadImgFail(result.message)
            }
        }, BiConsumer<PerfectInfoInteractor, Throwable> { interactor, _ ->
            interactor.onUploadImgFail(sGetApplicationContext().getString(R.string.text_net_error))
        })
    }

    private fun createRequestBody(file: File?): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The file is sent under the form field uploadFile with the file's own name.
        builder.addFormDataPart("uploadFile", file?.name,
                RequestBody.create(MediaType.parse("multipart/form-data"), file))
        // Every upload also carries the fixed form field flg set to 0.
        builder.addFormDataPart("flg", "0")
        return builder.build()
    }


}
