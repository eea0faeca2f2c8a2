/*
 * Sends three kinds of network request for the consultation screen (load the list, post a message,
 * upload an image) and hands each outcome to the attached interactor. createRequest registers each
 * request once, in onCreate, under an action id, together with a factory that builds the call and
 * two handlers, one for a reply and one for a failed call. The public methods store their input in
 * shared fields and then call start with the matching id. Because the factories read those fields
 * when they run, the values set just before start are the ones sent.
 */
package com.bratetix.cpm.ui.personalCenter.consultation

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.PersonalCenterServices
import com.bratetix.cpm.ui.personalCenter.consultation.entity.SaveConsulationReq
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import io.reactivex.functions.BiConsumer
import java.io.File
import nucleus5.presenter.Factory
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonalConsultationPresenter : BasePresenter<PersonalConsultationInteractor>() {
    /**
     * Each public method's start call finds its request by one of these ids, so the three values
     * must stay distinct.
     */
    private val listAction = 2410
    private val saveAction = 2411
    private val uploadPhotoAction = 2042
    private val mEmptyReq = EmptyReq()
    /**
     * A single request object is reused for every post; saveConsultation overwrites both fields
     * before each send.
     */
    private val mSaveConsulationReq = SaveConsulationReq()
    /**
     * Stays null until uploadPhoto runs; after that it holds the file from the most recent call.
     */
    private var mImgFile: File? = null

    /**
     * Created lazily, so the Retrofit service is built only when a request factory first needs it.
     */
    private val mService by lazy { RetrofitManager.getRetrofit().create(PersonalCenterServices::class.java) }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Registration has to happen here, before any start call, because start looks requests up
        // by the ids registered in createRequest.
        createRequest()
    }

    fun refresh() {
        start(listAction)
    }

    /**
     * 发布咨询
     */
    fun saveConsultation(text: String, textType: String) {
        // The save factory reads this shared object when it builds the call, so these values are
        // what gets posted.
        mSaveConsulationReq.text = text
        mSaveConsulationReq.textType = textType

        start(saveAction)
    }

    fun uploadPhoto(imgFile: File) {
        mImgFile = imgFile
        start(uploadPhotoAction)
    }

    private fun createRequest() {
        produce(
            listAction,
            Strategy.DELIVER_ONLY_ONCE,
            Factory { async(mService.getConsultationList(mEmptyReq)) },
            BiConsumer { interactor, result ->
                if (result.isSuccessful) {
                    // If the reply has no result or data, null is passed through to the interactor
                    // as is.
                    interactor.onConsultationSuccess(result.result?.data)
                } else {
                    interactor.onConsultationFail(result.message)
                }
            },
            BiConsumer { interactor, err ->
                interactor.onConsultationFail(sGetApplicationContext().getString(R.string.text_net_error))
            }
        )

        produce(
            saveAction,
            Strategy.DELIVER_ONLY_ONCE,
            Factory { async(mService.saveConsultation(mSaveConsulationReq)) },
            BiConsumer { interactor, result ->
                if (result.isSuccessful) {
                    interactor.onSaveConsultationSuccess()
                } else {
                    interactor.onSaveConsultationFail(result.message)
                }
            },
            BiConsumer { interactor, err ->
                interactor.onSaveConsultationFail(sGetApplicationContext().getString(R.string.text_net_error))
            }
        )

        produce(
            uploadPhotoAction,
            Strategy.DELIVER_ONLY_ONCE,
            Factory { async(mService.uploadImg(createRequestBody(mImgFile))) },
            BiConsumer { interactor, result ->
                if (result.isSuccessful) {
                    interactor.onUplaodFileSuccess(result.result)
                } else {
                    interactor.onUploadImgFail(result.message)
                }
            },
            BiConsumer { interactor, err ->
                interactor.onUploadImgFail(sGetApplicationContext().getString(R.string.text_net_error))
            }
        )
    }

    /**
     * Builds a form-type multipart body with a file part named uploadFile and a fixed flg field
     * set to "1".
     */
    private fun createRequestBody(file: File?): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        // The file's own name becomes the part's filename, and the content type is set to
        // multipart/form-data.
        builder.addFormDataPart("uploadFile", file?.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
        builder.addFormDataPart("flg", "1")

        return builder.build()
    }
}
