/*
 * Shows the user's profile summary and lets the user replace the portrait. Each time the fragment
 * becomes visible it sets the loading state and asks the presenter for user info. The presenter
 * answers through onSuccess or onFail, which fill the views and switch the multi-state layout.
 * Tapping the portrait starts a chain: gallery pick, system crop to a fixed file, then
 * onActivityResult decodes that file, shows a rounded copy, writes a JPEG into a dot-named folder
 * and hands it to the presenter for upload. The upload result returns through onUplaodFileSuccess
 * or onUploadImgFail.
 */
package com.bratetix.cpm.ui.personalCenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.ui.personalCenter.consultation.PersonalConsultationFragment
import com.bratetix.cpm.ui.personalCenter.entity.UserInfoResp
import com.bratetix.cpm.ui.personalCenter.help.PersonalHelpFragment
import com.bratetix.cpm.ui.personalCenter.info.PersonalInfoFragment
import com.bratetix.cpm.ui.personalCenter.news.PersonnalNewsFragment
import com.bratetix.cpm.ui.personalCenter.setting.SettingFragment
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.widgets.layout.MultiStateLayout

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(PersonalCenterPresenter::class)
class PersonalCenterFragment : BaseFragement<PersonalCenterPresenter>(), PersonalCenterInteractor {

    private val mMsl: MultiStateLayout by bindView(R.id.msl)
    private val mFlProtrait: FrameLayout by bindView(R.id.fl_protrait)
    private val mSdv: SimpleDraweeView by bindView(R.id.sdv)
    private val mIvSetting: ImageView by bindView(R.id.iv_setting)
    private val mTvName: TextView by bindView(R.id.tv_name)
    private val mIvTrainingFlag: ImageView by bindView(R.id.iv_training_flag)
    private val mTvPhone: TextView by bindView(R.id.tv_phone)
    private val mTvTrainingTime: TextView by bindView(R.id.training_time)
    private val mTvTrainingDaies: TextView by bindView(R.id.tv_training_daies)
    private val mTvHeartRate: TextView by bindView(R.id.tv_heart_rate)
    private val mLlPersonalInfo: LinearLayout by bindView(R.id.ll_personal_info)
    private val mLlPersonalConsultation: LinearLayout by bindView(R.id.ll_personal_consultation)
    private val mIvConsultationRight: ImageView by bindView(R.id.iv_consultation_right)
    private val mTvConsultationMsg: TextView by bindView(R.id.tv_consultation_msg)
    private val mLlPersonalNews: LinearLayout by bindView(R.id.ll_personal_news)
    private val mIvNewsRight: ImageView by bindView(R.id.iv_news_right)
    private val mTvNewsMsg: TextView by bindView(R.id.tv_news_msg)
    private val mLlPersonalHelp: LinearLayout by bindView(R.id.ll_personal_help)
    /**
     * Holds the last info passed to fillViews; it stays null until the first successful load.
     */
    private var mInfo: UserInfoResp? = null

    /**
     * Request codes matched in onActivityResult to tell the gallery result from the crop result;
     * they only need to differ from each other.
     */
    private val PHOTO_REQUEST_GALLERY = 1
    private val PHOTO_REQUEST_CUT = 3

    /**
     * Output location of the crop, set in crop before that activity starts and read back when its
     * result arrives.
     */
    private var imageCropUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_personal_center, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs every time the fragment becomes visible, so the user info is reloaded each time.
        // The state is set to loading first, and the result handlers later set content, failure or
        // empty.
        mMsl.setState(MultiStateLayout.STATE_LOADING)
        presenter.getUserInfo()
    }

    private fun initView() {

        mMsl.failureView.setOnClick(500) { presenter.getUserInfo() }
        // Starts the pick, crop and upload chain handled in onActivityResult.
        mFlProtrait.setOnClick { getImageFromGalley() }
        mIvSetting.setOnClick(500) { SettingFragment.open(this) }
        // Uses safe calls on mInfo, so a tap before any load opens the info screen with null
        // values.
        mLlPersonalInfo.setOnClick(500) { PersonalInfoFragment.open(this, mInfo?.name, mInfo?.sex, mInfo?.age, mInfo?.address, mInfo?.malady,mInfo?.photo) }
        mLlPersonalConsultation.setOnClick(500) { PersonalConsultationFragment.open(this) }
        mLlPersonalNews.setOnClick(500) { PersonnalNewsFragment.open(this) }
        mLlPersonalHelp.setOnClick(500) { PersonalHelpFragment.open(this) }
    }

    override fun onSuccess(data: UserInfoResp?) {
        // A null response sets the empty state, which is different from the failure state used in
        // onFail.
        if (data == null) {
            mMsl.setState(MultiStateLayout.STATE_EMPTY)
        } else {
            fillViews(data)
            // Only a non-empty photo is cached, under the same key that onUplaodFileSuccess
            // writes, so an empty photo leaves any earlier stored icon in place.
            if (data.photo.length > 0) {
                SharePreferenceUtil.setValue(sGetApplicationContext(), "userIcon", data.photo)

            }
            mMsl.setState(MultiStateLayout.STATE_CONTENT)
        }
    }

    private fun fillViews(data: UserInfoResp) {
        mInfo = data
        mSdv.setImageURI(data.photo)
        mTvName.text = data.name
        mTvPhone.text = hidePhotoNum(data.login)
        // Picks the badge from the training count with strict comparisons: above 20 gives the
        // first icon, 11 to 20 the second, 10 or less the third. For example, num 20 gets the
        // second icon and num 21 the first.
        if (data.num > 20) {
            mIvTrainingFlag.setImageResource(R.mipmap.ic_training_older)
        } else if (data.num > 10) {
            mIvTrainingFlag.setImageResource(R.mipmap.ic_training_daren)
        } else {
            mIvTrainingFlag.setImageResource(R.mipmap.ic_training_newer)
        }
        mTvTrainingTime.text = data.num.toString()
        mTvTrainingDaies.text = data.days.toString()
        mTvHeartRate.text = data.averageRate.toString()
        // A positive count replaces the arrow with a number badge; zero or a negative count hides
        // the badge and shows the arrow again. The news row below follows the same rule.
        if (data.messageNum > 0) {
            mTvConsultationMsg.text = data.messageNum.toString()
            mTvConsultationMsg.visibility = View.VISIBLE
            mIvConsultationRight.visibility = View.GONE
        } else {
            mTvConsultationMsg.visibility = View.GONE
            mIvConsultationRight.visibility = View.VISIBLE
        }

        if (data.infomationNum > 0) {
            mTvNewsMsg.text = data.infomationNum.toString()
            mTvNewsMsg.visibility = View.VISIBLE
            mIvNewsRight.visibility = View.GONE
        } else {
            mTvNewsMsg.visibility = View.GONE
            mIvNewsRight.visibility = View.VISIBLE
        }
    }

    /**
     * Masks only 11-character strings by replacing indices 3 through 6 inclusive, which is four
     * characters, with four asterisks. For example, "13812345678" becomes "138****5678". Strings
     * of any other length are returned unchanged.
     */
    private fun hidePhotoNum(num: String): String {
        if (num.length == 11) {
            return num.replaceRange(IntRange(3, 6), "****")
        }
        return num
    }

    override fun onFail(msg: String) {
        // The failure state shows the failure view, whose click handler in initView requests the
        // info again.
        mMsl.setState(MultiStateLayout.STATE_FAILURE)
        show(msg)
    }

    override fun onUplaodFileSuccess(data: String?) {
        SharePreferenceUtil.setValue(sGetApplicationContext(), "userIcon", data)
        show("头像上传成功")
    }

    override fun onUploadImgFail(msg: String?) {
        show(msg)
    }


    /**
     * 从相册中获取头像
     */
    private fun getImageFromGalley() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
    }

    /**
     * 图片裁剪
     */
    private fun crop(uri: Uri) {
        // Asks a crop activity for a 1:1 crop scaled to 260 by 260, written as JPEG to
        // imageCropUri rather than returned inside the result intent.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 260)
        intent.putExtra("outputY", 260)
        // The file name is fixed, so each crop overwrites the same file on external storage.
        imageCropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/small.jpg")

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG)

        intent.putExtra("return-data", false)

        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, PHOTO_REQUEST_CUT)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // The null check on data?.data lets data be smart-cast to non-null in the lines below.
            if (resultCode == Activity.RESULT_OK && data?.data != null) {
                // A cancelled pick or one without an image starts no crop.
                val uri = data.data
                crop(uri)
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
            // A cancelled crop leaves the fixed output file as an earlier crop wrote it, so it is
            // not read.
            try {
                // Reads the crop output through the content resolver; use closes the stream once
                // decoding finishes. A missing file ends in the FileNotFoundException handler
                // below.
                val bitmap = sGetApplicationContext().contentResolver.openInputStream(imageCropUri)
                        .use { BitmapFactory.decodeStream(it) }
                // Only the on-screen copy is rounded; the square bitmap from the crop is what gets
                // saved and uploaded.
                mSdv.setImageBitmap(makeRoundCorner(bitmap))
                // The timestamp name gives each save a new file. The elvis return stops here
                // without uploading when the save fails.
                val file = saveBitmap2File(bitmap, "${Environment.getExternalStorageDirectory().toString()}/.cpm", "${System.currentTimeMillis()}.jpg")
                        ?: return
                presenter.uploadPhoto(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun saveBitmap2File(bm: Bitmap, path: String, fileName: String): File? {
        val dir = File(path)
        // mkdir creates only the last directory level, so the external storage root must already
        // exist.
        if (!dir.exists()) {
            dir.mkdir()
        }
        var file = File(path, fileName)
        try {
            // use closes the stream even when compress or flush throws. Quality 100 keeps the JPEG
            // at its highest setting.
            BufferedOutputStream(FileOutputStream(file)).use { out ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        // Null when writing failed, so no missing or partial file is uploaded.
        return file
    }

    /**
     * Finds the largest square centred in the bitmap and draws the image clipped to a circle
     * inscribed in that square. For a 400 by 300 bitmap: left is 50, right is 350, top is 0,
     * bottom is 300, and the radius is 150. The output keeps the full 400 by 300 size, with
     * transparent pixels outside the circle.
     */
    private fun makeRoundCorner(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var left = 0
        var top = 0
        var right = width
        var bottom = height
        // This default radius applies when the bitmap is square or wider than tall; the tall case
        // below replaces it with half the width.
        var roundPx = height / 2f
        if (width > height) {
            left = (width - height) / 2
            top = 0
            right = left + height
            bottom = height
        } else if (height > width) {
            left = 0
            top = (height - width) / 2
            right = width
            bottom = top + width
            roundPx = width / 2f
        }
        // ARGB_8888 gives the output an alpha channel, which the transparent corners need.
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = Color.parseColor("#ff424242")
        val paint = Paint()
        val dst = Rect(left, top, right, bottom)
        val rectF = RectF(dst)
        paint.isAntiAlias = true
        // Clears the canvas to fully transparent, so only the circle drawn next has coverage.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        // With SRC_IN, the bitmap's pixels are kept only where the circle was already drawn. The
        // circle's colour therefore does not appear in the result; only its shape matters. Using
        // dst as both source and destination rectangle copies that region without scaling.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, dst, dst, paint)
        return output
    }

}
