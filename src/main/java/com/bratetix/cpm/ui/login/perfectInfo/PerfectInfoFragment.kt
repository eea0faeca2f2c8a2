/*
 * Collects a new user's profile (name, sex, age, region, symptom text and an optional avatar) and
 * submits it through the presenter. Age and region come from wheel pickers: ages from a
 * string-array resource, regions from a province/city list parsed from an asset JSON in onCreate.
 * The avatar goes from gallery pick to system crop into a fixed file, then to a rounded preview, a
 * JPEG copy on external storage and a presenter upload; the upload callback keeps the returned
 * address in mPhoto for the final submit. On submit success, the profile flag, name and region
 * text go to shared preferences, MainActivity starts and this screen finishes.
 */
package com.bratetix.cpm.ui.login.perfectInfo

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
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.login.perfectInfo.entity.CityBean
import com.bratetix.cpm.ui.login.perfectInfo.entity.ProviceBean
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(PerfectInfoPresenter::class)
class PerfectInfoFragment : BaseFragement<PerfectInfoPresenter>(), PerfectInfoInteractor {

    companion object {
        /**
         * Opens this fragment inside FragmentContainerActivity with an empty bundle, so the screen
         * takes no arguments and starts from blank fields.
         */
        fun open(context: ContextHelper) {
            val bundle = Bundle()
            FragmentContainerActivity.open(context, PerfectInfoFragment::class.java.name, bundle, BaseFragement.HORIZONTAL)
        }
    }

    /**
     * Request codes that onActivityResult uses to tell the gallery result from the crop result;
     * the two values must stay different.
     */
    private val PHOTO_REQUEST_GALLERY = 1// 从相册中选择
    private val PHOTO_REQUEST_CUT = 3// 结果
    /**
     * Set by crop() just before the cropper starts and read back when PHOTO_REQUEST_CUT returns;
     * it is null until the first crop.
     */
    private var imageCropUri: Uri? = null// 裁剪后的uri
    /**
     * Stays null until an upload succeeds, so perfectInfo may be sent without an avatar address.
     */
    private var mPhoto: String? = null// 后台返回的头像地址

    private val mIvBack by bindView<ImageView>(R.id.iv_left_black)
    private val mSdv by bindView<SimpleDraweeView>(R.id.sdv)
    private val mEtName by bindView<EditText>(R.id.et_name)
    private val mTvBoy by bindView<TextView>(R.id.tv_boy)
    private val mTvGirl by bindView<TextView>(R.id.tv_girl)
    private val mEtAge by bindView<EditText>(R.id.et_age)
    private val mLlAge by bindView<LinearLayout>(R.id.ll_age)
    private val mLlPosition by bindView<LinearLayout>(R.id.ll_position)
    private val mEtPosition by bindView<EditText>(R.id.et_position)
    private val mEtDisease by bindView<EditText>(R.id.et_disease)
    private val mTvConfirm by bindView<TextView>(R.id.tv_confirm)

    // 省
    private var options1Items = ArrayList<ProviceBean>()
    // 城市
    private var options2Items: ArrayList<ArrayList<CityBean>> = ArrayList()

    /**
     * Read once when the fragment is constructed; the age picker returns an index into this list,
     * so the list order is the wheel order.
     */
    private val ageItems = sGetApplicationContext().resources.getStringArray(R.array.texts_ages).toList()

    /**
     * The region data is loaded here rather than in the view callbacks, so it is parsed once per
     * fragment instance even if the view is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 加载地址选择数据
        getCity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_perfect_info, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

    }

    /**
     * Wires every listener; it must run after the view exists because the bindView delegates
     * resolve views from the fragment layout.
     */
    private fun initView() {
        mIvBack.setOnClick {
            finish()
        }
        // Each of the four watchers re-runs the same check, so the confirm button tracks the
        // latest content of all four fields after any single edit.
        mEtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mEtAge.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mEtPosition.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mEtDisease.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onNextStateChange()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // 设置头像
        mSdv.setOnClick(500) {
            // The selected image comes back through onActivityResult with PHOTO_REQUEST_GALLERY,
            // which starts the crop step.
            getImageFromGalley()
        }

        // 设置男女选择
        mTvBoy.isSelected = false
        // Girl is the default choice, so sex is sent as "0" unless the boy option is tapped; the
        // two handlers below keep exactly one option selected.
        mTvGirl.isSelected = true
        mTvBoy.setOnClick(10) {
            mTvBoy.isSelected = true
            mTvGirl.isSelected = false
        }
        mTvGirl.setOnClick(10) {
            mTvBoy.isSelected = false
            mTvGirl.isSelected = true
        }

        // 年龄选择
        mLlAge.setOnClick(10) {
            // The keyboard is hidden first so it does not cover the wheel picker; tapping the row
            // and tapping the field itself open the same picker.
            hideSoftInput()
            showAgePickerView()
        }
        mEtAge.setOnClick(10) {
            hideSoftInput()
            showAgePickerView()
        }
        mLlPosition.setOnClick(10) {
            hideSoftInput()
            showPositionPickerView()
        }
        mEtPosition.setOnClick(100) {
            hideSoftInput()
            showPositionPickerView()
        }

        // Checks the fields in a fixed order (name, age, region, symptom) and shows the message
        // for the first empty one only, then stops.
        mTvConfirm.setOnClick {
            // 完善信息
            val name = mEtName.text.toString()
            if (name.isEmpty()) {
                show("请输入姓名")
                return@setOnClick
            }
            val age = mEtAge.text.toString()
            if (age.isEmpty()) {
                show("请选择年龄")
                return@setOnClick
            }
            val address = mEtPosition.text.toString()
            if (address.isEmpty()) {
                show("请选择地区")
                return@setOnClick
            }
            val disease = mEtDisease.text.toString()
            if (disease.isEmpty()) {
                show("请填写病症")
                return@setOnClick
            }

            // Encodes sex as "1" for the boy option and "0" otherwise.
            val sex = if (mTvBoy.isSelected) "1" else "0"

            // The outcome arrives later through onInfoSuccess or onInfoFail; mPhoto is whatever
            // the last successful upload returned, or null.
            presenter.perfectInfo(name,sex,age,address,disease,mPhoto)
        }
    }

    /**
     * Reads all four fields on every call, so the result does not depend on which watcher fired.
     */
    private fun onNextStateChange() {
        val name = mEtName.text.toString()
        val age = mEtAge.text.toString()
        val address = mEtPosition.text.toString()
        val disease = mEtDisease.text.toString()

        // Example: name "A", age "30", region set but symptom empty gives false, and the button
        // stays disabled until the symptom field gets text.
        mTvConfirm.isEnabled = name.isNotEmpty() && age.isNotEmpty()
                && address.isNotEmpty() && disease.isNotEmpty()
    }

    /**
     * Reads the name and region back from the fields rather than from the submitted values, so
     * these stored values match what is on screen at the time of success.
     */
    override fun onInfoSuccess() {
        sGetApplicationContext().apply {
            // Stores the "perfectInfo" flag as true along with "userName" and "cityName"; cityName
            // is the picker text, such as a province and city joined by a space.
            SharePreferenceUtil.setValue(this,"perfectInfo",true)
            val name = mEtName.text.toString()
            SharePreferenceUtil.setValue(this,"userName",name)
            val addressStr = mEtPosition.text.toString()
            SharePreferenceUtil.setValue(this,"cityName",addressStr)
            Logger.t("devlog").d("onInfoSuccess address= $addressStr name= $name")
        }
        goMain()
    }

    private fun goMain() {
        val intent = Intent()
        intent.setClass(context, MainActivity::class.java)
        // Passes ALPHA under "animType" to MainActivity.
        intent.putExtra("animType", BaseFragement.ALPHA)
        startActivity(intent)
        // The fragment's host is closed after MainActivity starts, so back navigation does not
        // return to this form.
        finish()
    }

    override fun onInfoFail(msg: String) {
        show(msg)
    }

    /**
     * Keeps the returned address for the next submit and also stores it as "userIcon"; a later
     * successful upload replaces both.
     */
    override fun onUplaodFileSuccess(data: String?) {
        mPhoto = data
        sGetApplicationContext().apply {
            SharePreferenceUtil.setValue(this,"userIcon",data)
        }
        show("头像上传成功")
    }

    override fun onUploadImgFail(msg: String?) {
        show(msg)
    }

    /**
     * Uses ACTION_PICK with an image MIME type and no data URI, leaving the choice of gallery app
     * to the system.
     */
    private fun getImageFromGalley() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setType("image/*")
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
    }

    /**
     * Asks the system crop activity for a square 1:1 region scaled to 260 by 260 and written as
     * JPEG to a file, not returned inside the result intent.
     */
    private fun crop(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)// 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 260)// 输出图片大小
        intent.putExtra("outputY", 260)
        // The target path is the same "small.jpg" at the external storage root on every crop, so
        // each crop overwrites the previous one.
        imageCropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/small.jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG)
        intent.putExtra("return-data", false)
        intent.putExtra("noFaceDetection", true)// 取消人脸识别
        startActivityForResult(intent, PHOTO_REQUEST_CUT)
    }

    /**
     * 显示年龄选择PickerView
     */
    private fun showAgePickerView() {
        // Only the first index is used because the picker has a single column; the chosen age
        // string is written into the field, which also fires the age watcher.
        val pvOptions = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                val tx = ageItems[options1]

                mEtAge.setText(tx)
            }
        }).setTitleText("年龄选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<String>()

        // Passing one list makes a one-level picker.
        pvOptions.setPicker(ageItems)//一级选择器
        pvOptions.show()
    }

    /**
     * Fills options1Items and options2Items from "area.json" in the app assets, decoded with the
     * platform default charset; the reader is closed by use once Gson has parsed the list.
     */
    private fun getCity() {
        // Runs on the calling thread, and a missing asset throws IOException out of onCreate.
        val inputStream = sGetApplicationContext().resources.assets.open("area.json")
        val gson = Gson()
        val list = InputStreamReader(inputStream,Charset.defaultCharset()).use {
            gson.fromJson<List<ProviceBean>>(it, object : TypeToken<List<ProviceBean>>() {}.type)
        }
        // The picker pairs options2Items[i] with options1Items[i], so the two lists must stay
        // index-aligned: a province without a city list gets an empty one.
        list.forEach {
            options1Items.add(it)
            val cities = it.cities
            options2Items.add(cities ?: ArrayList())
        }
    }


    private fun showPositionPickerView() {
        // options1 indexes the province list and options2 indexes that province's city list; the
        // size checks below keep an empty province list or an empty city list from being indexed.
        val pvOptions = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                val province: ProviceBean? = if (options1Items.size > 0) options1Items[options1] else null
                // A province with an empty city list yields a null city, so only the province name
                // is shown.
                val city: CityBean? = if (options2Items.size > 0 && options2Items[options1].size > 0)
                    options2Items[options1][options2] else null
                val proviceStr = province?.pickerViewText
                var district: String? = null
                if (city != null) {
                    district = city.pickerViewText
                }
                // The region text is the province and city joined by one space, or the province
                // alone when it has no city. This is the string later stored as "cityName".
                val tx = if (district != null) proviceStr + " " + district else proviceStr

                mEtPosition.setText(tx)
            }
        })
                .setTitleText("地区选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<Any>()

        // The outer lists are copied for the picker while the inner city lists stay shared with
        // options2Items.
        val provinceItems = this.options1Items.toList()
        val cityItems = this.options2Items.toList()
        pvOptions.setPicker(provinceItems , cityItems)
        pvOptions.show()
    }

    /**
     * Handles two results in sequence: the gallery result starts the crop, and the crop result
     * produces the preview and the upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // A cancelled pick or a result without a data URI is ignored, and no crop starts.
            if (resultCode == Activity.RESULT_OK && data?.data != null) {
                val uri = data.data
                crop(uri!!)
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
            try {
                // Reads from imageCropUri, not from the result intent, because "return-data" is
                // false and the cropper writes to EXTRA_OUTPUT instead. A cancelled crop leaves
                // there what an earlier crop wrote, so it is not read.
                val bm = sGetApplicationContext().contentResolver
                        .openInputStream(imageCropUri).use { BitmapFactory.decodeStream(it) }
                // Only the preview is rounded; the square cropped bitmap is the one saved and
                // uploaded below.
                mSdv.setImageBitmap(makeRoundCorner(bm))

                // The hidden ".cpm" folder under external storage holds the files; a millisecond
                // timestamp name gives each upload its own file instead of reusing small.jpg.
                val pathStr = Environment.getExternalStorageDirectory().toString() + "/.cpm"
                val fileName = System.currentTimeMillis().toString() + ".jpg"

                // If saving fails, no upload is started and the preview stays as set above.
                val file = saveBitmap2File(bm, pathStr, fileName) ?: return

                // The result returns through onUplaodFileSuccess or onUploadImgFail.
                presenter.uploadPhoto(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to filePath/fileName, creating the folder if needed,
     * and returns the File, or null if opening or writing threw.
     */
    private fun saveBitmap2File(bm: Bitmap, filePath: String, fileName: String): File? {
        val dir = File(filePath)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val myCaptureFile = File(filePath, fileName)

        try {
            // use closes the buffered stream and the file stream beneath it, even when compress or
            // flush throws.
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

        // Null when writing failed, so no missing or partial file is uploaded.
        return myCaptureFile
    }

    /**
     * 处理圆角
     */
    private fun makeRoundCorner(bitmap: Bitmap): Bitmap {
        // Works out the largest centered square in the bitmap and a corner radius of half its
        // side, so the rounded rectangle drawn there becomes a circle.
        var left = 0
        var top = 0
        var right = bitmap.width
        var bottom = bitmap.height
        var roundPx: Float
        val width: Float
        // Example for a 300 by 200 bitmap: width is 200, left is (300-200)/2 = 50, right is 250,
        // top is 0, bottom is 200 and roundPx is 100, giving a circle of diameter 200 centered
        // horizontally.
        if (bitmap.width > bitmap.height) {
            width = bitmap.height.toFloat()
            left = (bitmap.width - bitmap.height) / 2
            top = 0
            right = left + bitmap.height
            bottom = bitmap.height
            roundPx = width / 2
        } else if (bitmap.height > bitmap.width) {
            width = bitmap.width.toFloat()
            left = 0
            top = (bitmap.height - bitmap.width) / 2
            right = bitmap.width
            bottom = top + bitmap.width
            roundPx = width / 2
        } else {
            width = bitmap.width.toFloat()
            roundPx = width / 2
        }
        // The output keeps the full source size, so the area outside the circle stays transparent
        // rather than being cropped away.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val color = Color.parseColor("#ff424242")
        val paint = Paint()
        val src = Rect(left, top, right, bottom)
        val rect = Rect(left, top, right, bottom)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        // Clears the new bitmap to fully transparent so the SRC_IN step below keeps pixels only
        // where the mask was drawn.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        // The grey colour only forms the mask; with SRC_IN its shape matters and its colour does
        // not show.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        // SRC_IN draws the source bitmap only where the destination already has coverage, so only
        // the circular area of the image is kept.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, src, rect, paint)
        return output
    }

    /**
     * 简单圆形矩形
     */
    private fun setCircle(imageView: SimpleDraweeView) {
        // Turns on round-as-circle in the view's existing rounding parameters and sets them back
        // on the hierarchy so the change takes effect.
        val roundingParams = imageView.hierarchy.roundingParams
        roundingParams?.setRoundAsCircle(true)

        imageView.hierarchy.roundingParams = roundingParams
    }
}
