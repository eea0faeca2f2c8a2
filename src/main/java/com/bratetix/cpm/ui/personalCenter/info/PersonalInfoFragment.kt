/*
 * Edits the user's profile: prefilled values arrive as fragment arguments, fill the form, and are
 * submitted through the presenter once every field passes validation. In onCreate, region data is
 * read from an asset into two parallel lists, so they are ready before the region picker can open.
 * Age and region are chosen from picker dialogs that write their result into the matching text
 * field. The presenter reports back through the interactor callbacks. On success the name and
 * region are saved to shared preferences and the screen closes. A photo upload callback replaces
 * the photo value that the next save sends.
 */
package com.bratetix.cpm.ui.personalCenter.info

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.ui.login.perfectInfo.PerfectInfoInteractor
import com.bratetix.cpm.ui.login.perfectInfo.PerfectInfoPresenter
import com.bratetix.cpm.ui.login.perfectInfo.entity.CityBean
import com.bratetix.cpm.ui.login.perfectInfo.entity.ProviceBean
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.dorrorel.configuration.sGetApplicationContext

import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.ArrayList

import nucleus5.factory.RequiresPresenter

/**
 * The fragment gets a PerfectInfoPresenter through `presenter` and implements
 * PerfectInfoInteractor, so that presenter's results come back through the override methods below.
 */
@RequiresPresenter(PerfectInfoPresenter::class)
class PersonalInfoFragment : BaseFragement<PerfectInfoPresenter>(), PerfectInfoInteractor {

    private val mIvBack by bindView<ImageView>(R.id.iv_left)
    private val mTvSave by bindView<TextView>(R.id.tv_save)
    private val mEtName by bindView<EditText>(R.id.et_name)
    private val mTvBoy by bindView<TextView>(R.id.tv_boy)
    private val mTvGirl by bindView<TextView>(R.id.tv_girl)
    private val mEtAge by bindView<EditText>(R.id.et_age)
    private val mLlAge by bindView<LinearLayout>(R.id.ll_age)
    private val mLlPosition by bindView<LinearLayout>(R.id.ll_position)
    private val mEtPosition by bindView<EditText>(R.id.et_position)
    private val mEtDisease by bindView<EditText>(R.id.et_disease)
    private val mPb by bindView<ProgressBar>(R.id.pb)

    //static
    companion object {
        // Bundle keys shared by open, which writes them, and onCreate, which reads them back, so
        // both sides must use these same constants.
        private val KEY_NAME = "keyName"
        private val KEY_SEX = "keySex"
        private val KEY_AGE = "keyAge"
        private val KEY_ADDRESS = "keyAddress"
        private val KEY_MALADY = "keyMalady"
        private val KEY_PHOTO = "keyPhoto"

        // Null arguments are stored as null and later shown as empty text. The fragment is opened
        // by class name inside FragmentContainerActivity with the HORIZONTAL mode.
        fun open(context: ContextHelper, name: String?, sex: String?, age: String?, address: String?, malady: String?, photo: String?) {
            val b = Bundle()
            b.putString(KEY_NAME, name)
            b.putString(KEY_SEX, sex)
            b.putString(KEY_AGE, age)
            b.putString(KEY_ADDRESS, address)
            b.putString(KEY_MALADY, malady)
            b.putString(KEY_PHOTO, photo)
            FragmentContainerActivity.open(context, PersonalInfoFragment::class.java.name, b, BaseFragement.HORIZONTAL)
        }
    }

    //数据
    private var mName:String?=null
    /**
     * These start as copies of the arguments. mPhoto alone is changed afterwards, by
     * onUplaodFileSuccess, and it is sent as is on save.
     */
    private var mSex:String?=null
    private var mAge:String?=null
    private var mAddress:String?=null
    private var mMalady:String?=null
    private var mPhoto:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, every field stays null, so the form starts empty and the boy
        // option is selected, because null is not "0".
        mName = arguments?.getString(KEY_NAME)
        mSex = arguments?.getString(KEY_SEX)
        mAge = arguments?.getString(KEY_AGE)
        mAddress = arguments?.getString(KEY_ADDRESS)
        mMalady = arguments?.getString(KEY_MALADY)
        mPhoto = arguments?.getString(KEY_PHOTO)

        // Filling the region lists here, before the view exists, ensures showPositionPickerView
        // never opens with lists that have not been loaded yet.
        getCity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_personal_info, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        mIvBack.setOnClick {
            finish()
        }
        // The checks run in this order: name, age, region, disease. The first empty field shows
        // its message and stops the save. Text is not trimmed, so a field holding only spaces
        // passes.
        mTvSave.setOnClick {
            val nameStr = mEtName.text.toString()

            if (nameStr.isEmpty()){
                show("请输入姓名")
                return@setOnClick
            }

            val ageStr = mEtAge.text.toString()
            if (ageStr.isEmpty()){
                show("请选择年龄")
                return@setOnClick
            }
            val addressStr = mEtPosition.text.toString()
            if (addressStr.isEmpty()){
                show("请选择地区")
                return@setOnClick
            }

            val maladyStr = mEtDisease.text.toString()

            if (maladyStr.isEmpty()){
                show("请填写病症")
                return@setOnClick
            }

            // Sex is sent as "1" when boy is selected and "0" otherwise. This matches the prefill
            // below, which treats only "0" as girl.
            val sex = if (mTvBoy.isSelected) "1" else "0"
            // The progress bar shown here is hidden only by onInfoSuccess or onInfoFail.
            showProgress()
            presenter.perfectInfo(nameStr,sex,ageStr,addressStr,maladyStr,mPhoto)
        }

        mEtName.text = SpannableStringBuilder(mName?:"")
        // Any value other than "0", including null or "1", selects boy.
        if ("0" == mSex){
            mTvGirl.isSelected = true
            mTvBoy.isSelected = false
        }else{
            mTvGirl.isSelected = false
            mTvBoy.isSelected = true
        }
        mEtAge.text = SpannableStringBuilder(mAge?:"")
        mEtPosition.text = SpannableStringBuilder(mAddress?:"")
        mEtDisease.text = SpannableStringBuilder(mMalady?:"")
        // The two options toggle each other, so exactly one stays selected.
        mTvBoy.setOnClick(10){
            mTvBoy.isSelected = true
            mTvGirl.isSelected = false
        }
        mTvGirl.setOnClick(10){
            mTvBoy.isSelected = false
            mTvGirl.isSelected = true
        }
        // The row and the field both open the same picker.
        mLlAge.setOnClick(10){
            showAgePickerView()
        }
        mEtAge.setOnClick(10){
            showAgePickerView()
        }
        mLlPosition.setOnClick(10){
            showPositionPickerView()
        }
        mEtPosition.setOnClick(100){
            showPositionPickerView()
        }
    }

    /**
     * 选择年龄
     */
    private val ageItems = sGetApplicationContext().resources.getStringArray(R.array.texts_ages).toList()
    /**
     * ageItems is loaded from application resources when the fragment is constructed. The picker's
     * first index maps straight into that list, so choosing the third entry writes ageItems[2]
     * into the age field.
     */
    private fun showAgePickerView(){
        val view = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
            val ageStr = ageItems[options1]
            mEtAge.setText(ageStr)
        }).setTitleText("年龄选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build<String>()

        view.setPicker(ageItems)
        view.show()
    }

    /**
     * The two lists are kept parallel: options2Items[i] is the city list of the province at
     * options1Items[i]. This is what lets the picker's second column follow the first.
     */
    private var options1Items = ArrayList<ProviceBean>()
    private var options2Items = ArrayList<ArrayList<CityBean>>()
    private fun getCity() {
        val json = sGetApplicationContext().resources.assets.open("area.json")
        val gson = Gson()
        val reader= InputStreamReader(json, Charset.defaultCharset())
        // The asset is a JSON array of provinces, each holding its own city list. It is read once
        // per fragment instance, before any picker can open. A province without a city list gets
        // an empty one, so both lists stay index-aligned.
        val dataList: List<ProviceBean> = reader.use { gson.fromJson(it, object : TypeToken<List<ProviceBean>>() {}.type) }
        // Provinces are appended in file order, so picker positions match the asset's order.
        for (province in dataList) {
            options1Items.add(province)
            val cities = province.cities
            options2Items.add(cities ?: ArrayList())
        }
    }

    /**
     * Builds a two-level picker. The listener gets the province index and the city index within
     * that province; the third index is ignored.
     */
    private fun showPositionPickerView(){
        val view = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            var province: ProviceBean? = null
            var city: CityBean? = null

            // These guards skip the lookup when a list is empty. For a province whose city list is
            // empty, city stays null.
            if(options1Items.size > 0){
                province = options1Items[options1]//省
            }
            if(options2Items.size > 0 && options2Items[options1].size > 0){
                city = options2Items[options1][option2]//某市
            }

            val provinceText = province?.pickerViewText
            val cityText = city?.pickerViewText
            // With a city the text is "Province City", with one space between. A province with no
            // cities gives the province name alone.
            mEtPosition.setText(if (cityText != null) "$provinceText $cityText" else "$provinceText")
        }).setTitleText("地区选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build<ArrayList<CityBean>>()

        // toList passes copies of the current lists to the picker.
        view.setPicker(options1Items.toList(), options2Items.toList())
        view.show()

    }

    /**
     * The stored name and region are read back from the form fields at callback time, not from the
     * values that were submitted.
     */
    override fun onInfoSuccess() {
        hideProgress()
        val nameStr = mEtName.text.toString()
        // They are stored under "userName" and "cityName", and the screen then closes.
        SharePreferenceUtil.setValue(sGetApplicationContext(), "userName",nameStr)
        val addressStr = mEtPosition.text.toString()
        SharePreferenceUtil.setValue(sGetApplicationContext(), "cityName", addressStr)
        Logger.t("devlog").d(" personal center  onInfoSuccess address= $addressStr name= $nameStr")
        show("修改成功")
        finish()
    }

    /**
     * Only the progress bar is reset, so the form keeps its input for another try.
     */
    override fun onInfoFail(msg: String) {
        hideProgress()
        show(msg)
    }

    /**
     * The new photo value is both sent with the next save and saved under "userIcon".
     */
    override fun onUplaodFileSuccess(data: String?) {
        mPhoto = data
        SharePreferenceUtil.setValue(sGetApplicationContext(), "userIcon", data)
        show("头像上传成功")
    }

    override fun onUploadImgFail(msg: String?) {
        show(msg)
    }

    /**
     * Only the visibility changes; input stays enabled while a save is running.
     */
    private fun showProgress(){
        mPb.visibility = View.VISIBLE
    }

    private fun hideProgress(){
        mPb.visibility = View.GONE
    }

}
