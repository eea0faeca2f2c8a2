/*
 * Loads user info and uploads a photo, passing each result to a PersonalCenterInteractor. onCreate
 * registers both requests by action id, and getUserInfo and uploadPhoto then start them. The
 * upload factory reads mImgFile only when it runs, so uploadPhoto stores the file before starting
 * the action. A later upload replaces the stored file.
 */
package com.bratetix.cpm.ui.personalCenter

import android.annotation.SuppressLint
import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy.DELIVER_ONLY_ONCE
import com.dorrorel.lib.rx.async

import io.reactivex.functions.BiConsumer

import java.io.File

import nucleus5.presenter.Factory

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonalCenterPresenter : BasePresenter<PersonalCenterInteractor>() {

    /**
     * Separate ids keep the two registrations apart; each start call must pass the id that was
     * used in produce.
     */
    private val userInfoAction = 2090
    private val uploadPhotoAction = 2091

    private val mService: PersonalCenterServices by lazy { RetrofitManager.retrofit.create(PersonalCenterServices::class.java) }

    private val mEmptyReq = EmptyReq()
    private var mImgFile: File? = null

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    fun getUserInfo() {
        start(userInfoAction)
    }

    fun uploadPhoto(imgFile: File) {
        mImgFile = imgFile
        start(uploadPhotoAction)
    }


    @SuppressLint("CheckResult")
    private fun createRequest() {
        // When the call reports failure without a message, neither callback is made; any error
        // from the call itself gives the network error text.
        produce(userInfoAction, DELIVER_ONLY_ONCE,
                Factory { async(mService.getUserInfo(mEmptyReq)) },
                BiConsumer { personalCenterInteractor, result ->
                    when {
                        result.isSuccessful -> personalCenterInteractor.onSuccess(result.result)
                        result.message != null -> personalCenterInteractor.onFail(result.message!!)
                    }
                },
                BiConsumer { personalCenterInteractor, _ -> personalCenterInteractor.onFail(sGetApplicationContext().getString(R.string.text_net_error)) })

        produce(uploadPhotoAction, DELIVER_ONLY_ONCE,
                Factory { async(mService.uploadImg(createRequestBody(mImgFile))) },
                BiConsumer { personalCenterInteractor, result ->
                    when {
                        result.isSuccessful -> personalCenterInteractor.onUplaodFileSuccess(result.result)
                        else -> {
                            personalCenterInteractor.onUploadImgFail(result.message)
                        }
                    }
                },
                BiConsumer { personalCenterInteractor, _ -> personalCenterInteractor.onUploadImgFail(sGetApplicationContext().getString(R.string.text_net_error)) })
    }


    /**
     * Builds a multipart/form-data body with two parts: the file under uploadFile, named after the
     * file, and a flg field holding the text 0.
     */
    private fun createRequestBody(file: File?): MultipartBody {
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

        builder.addFormDataPart("uploadFile", file?.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
        builder.addFormDataPart("flg", 0.toString())
        return builder.build()
    }

    private fun dealBody(file: File): RequestBody {
        return RequestBody.create(MediaType.parse("multipart/form-data"), file)
    }

    /**
     * Wraps the file as a single uploadFile part with a lower-cased filename, so Photo.JPG is sent
     * as photo.jpg.
     */
    private fun dealBodyParts(file: File?): MultipartBody.Part = when {
        file != null -> {
            val body = RequestBody.create(MediaType.parse("multipart/form-data; charset=utf-8"), file)
            val filename = file.name.toLowerCase()
            MultipartBody.Part.createFormData("uploadFile", filename, body)
        }
        else -> {
            MultipartBody.Part.createFormData("uploadFile", "", null)
        }
    }
}
