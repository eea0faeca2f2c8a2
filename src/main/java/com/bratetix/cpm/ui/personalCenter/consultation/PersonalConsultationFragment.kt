/*
 * Runs a chat-style consultation screen. It asks the presenter for the message history on
 * creation, and the list shows a loading placeholder until callbacks swap in the empty, error or
 * loaded content. Typed text is saved as a type "0" message and appended to the list at once. A
 * picked gallery image is decoded, written as a JPEG to external storage, uploaded and shown from
 * its local file, and the string returned by the upload is then saved as a type "1" message.
 */
package com.bratetix.cpm.ui.personalCenter.consultation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.personalCenter.consultation.adapter.PersonalConsultationAdapter
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationItemResp
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpItemResp
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.widgets.layout.PlaceHolders
import com.dorrorel.widgets.layout.PlaceHoldersListener
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import nucleus5.factory.RequiresPresenter

/**
 * 在线咨询
 */
@RequiresPresenter(PersonalConsultationPresenter::class)
class PersonalConsultationFragment : BaseFragement<PersonalConsultationPresenter>(),
        PersonalConsultationInteractor, PersonalConsultationAdapter.ConsultationClickListener {
    /**
     * Request code that onActivityResult checks to tell the gallery result apart.
     */
    private val PHOTO_REQUEST_GALLERY = 1

    private val mIvBack: ImageView by bindView(R.id.iv_left)
    private val mRv: LoadMoreRecyclerView by bindView(R.id.rv)
    private val mEtInput: EditText by bindView(R.id.et_input)
    private val mIvAddPhoto: ImageView by bindView(R.id.iv_add_photo)
    private val mTvSend: TextView by bindView(R.id.tv_send)
    private val mPb: ProgressBar by bindView(R.id.pb)

    /**
     * The placeholder views are lazy and built against the list, so each is inflated only when
     * first shown; clicking the error view reloads the history.
     */
    private val mPlaceHolders: PlaceHolders by lazy { PlaceHolders(R.layout.layout_loading, R.layout.layout_empty, R.layout.layout_failure) }
    private val mLoadingView: View by lazy { mPlaceHolders.getLoadingView(context, mRv) }
    private val mEmptyView: View by lazy { mPlaceHolders.getEmptyView(context, mRv) }
    private val mErrorView: View by lazy {
        mPlaceHolders.getErrorView(context, mRv, object : PlaceHoldersListener {
            override fun onPlaceHolderClicked(view: View) {
                presenter.refresh()
            }
        })
    }
    private val mAdapter: PersonalConsultationAdapter by lazy { PersonalConsultationAdapter(this, null) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_personal_consultation, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        setOnClick(mIvBack) { finish() }
        mRv.layoutManager = LinearLayoutManager(context)
        mRv.adapter = mAdapter
        mRv.setLoadMoreEnable(false)
        // The loading view stays as the list's empty view until a history result replaces it.
        mAdapter.setEmptyView(mLoadingView)

        setOnClick(mTvSend, 500) {
            val msg = mEtInput.text.toString()
            if (msg.isEmpty()) {
                show("输入内容为空")
                return@setOnClick
            }
            presenter.saveConsultation(msg, "0")
            // The message is appended locally before the save result arrives; only
            // onSaveConsultationSuccess clears the input, so a failed save keeps the text while
            // the bubble stays in the list.
            mAdapter.addSingle(ConsultationItemResp(getNowTime(), msg, 0, 1))
            // Scrolls to the newest item, for example index 4 when the list holds 5 items.
            mRv.scrollToPosition(mAdapter.data.size - 1)
        }
        setOnClick(mIvAddPhoto, 500) { getImageFromGalley() }
    }

    /**
     * 打开相册
     */
    private fun getImageFromGalley() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
    }

    override fun onConsultationSuccess(data: MutableList<ConsultationItemResp>?) {
        // A null list and an empty list are handled the same way: only the empty view is set, and
        // this branch does not clear items already shown.
        if (data == null || data.isEmpty()) {
            mAdapter.setEmptyView(mEmptyView)
        } else {
            mAdapter.refeshData(data)
            // The history ends with the newest message, so the list scrolls to its last index.
            mRv.scrollToPosition(data.size - 1)
        }
    }

    override fun onConsultationFail(msg: String?) {
        mAdapter.setEmptyView(mErrorView)
        show(msg)
    }

    override fun onSaveConsultationSuccess() {
        mEtInput.text.clear()
    }

    override fun onSaveConsultationFail(msg: String?) {
        show(msg)
    }

    override fun onUplaodFileSuccess(data: String?) {
        // A null upload result is saved as an empty string, still as type "1".
        presenter.saveConsultation(data ?: "", "1")
    }

    override fun onUploadImgFail(msg: String?) {
        show(msg)
    }

    fun showProgress() {
        mPb.visibility = View.VISIBLE
    }

    fun hideProgress() {
        mPb.visibility = View.GONE
    }

    override fun onImageClick(data: HelpItemResp) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the pick is cancelled, returns no image or one that cannot be decoded or saved,
        // nothing is added.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data?.data != null) {
                val uri = data.data
                // decodeStream returns null for data it cannot decode, and the return then ends
                // handling without adding anything.
                val bitmap = sGetApplicationContext().contentResolver.openInputStream(uri)
                        .use { BitmapFactory.decodeStream(it) } ?: return
                // The image is written to a hidden .cpm folder under the external storage root,
                // named with the current milliseconds plus ".jpg".
                val file = saveBitmap2File(bitmap, Environment.getExternalStorageDirectory().toString() + "/.cpm", System.currentTimeMillis().toString() + ".jpg")
                        ?: return
                // The upload is started and the local preview is added at the same time; the type
                // "1" message is saved only later, in onUplaodFileSuccess.
                presenter.uploadPhoto(file)
                mAdapter.addSingle(ConsultationItemResp(getNowTime(), "file://" + file.path, 1, 1))
                mRv.scrollToPosition(mAdapter.data.size - 1)
            }
        }
    }


    /**
     * mkdir creates only the last folder, so its parent must already exist. Null is returned when
     * writing failed.
     */
    private fun saveBitmap2File(bm: Bitmap, path: String, fileName: String): File? {
        val dirFile = File(path)
        if (!dirFile.exists()) {
            // The result of mkdir is ignored; if the folder is still missing, FileOutputStream
            // throws FileNotFoundException, which is caught below and yields null.
            dirFile.mkdir()
        }

        val myCaptureFile = File(path, fileName)
        try {
            BufferedOutputStream(FileOutputStream(myCaptureFile)).use { bos ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return myCaptureFile
    }

    /**
     * 获取当前时间
     */
    private fun getNowTime(): String {
        val currentTime = System.currentTimeMillis()
        // The pattern uses a 24-hour clock with zero-padded fields, so a time reads like 09:05:03.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(Date(currentTime))
    }

    companion object {

        /**
         * Shows this fragment inside the shared container activity by class name, with an empty
         * bundle and the horizontal mode.
         */
        fun open(context: ContextHelper) {
            val bundle = Bundle()
            FragmentContainerActivity.open(context, PersonalConsultationFragment::class.java.name, bundle, BaseFragement.HORIZONTAL)
        }
    }

}
