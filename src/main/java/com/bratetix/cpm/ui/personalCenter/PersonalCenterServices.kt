/*
 * Retrofit endpoints for the personal center. Each one sends its argument as the POST body to a
 * path resolved against the base URL of the Retrofit instance that RetrofitManager holds. Every
 * method returns an Observable of Result, and the presenters read its status, message and payload
 * once the call has run.
 */
package com.bratetix.cpm.ui.personalCenter

import com.bratetix.cpm.ui.login.entity.LoginResp
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationResp
import com.bratetix.cpm.ui.personalCenter.consultation.entity.SaveConsulationReq
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.bratetix.cpm.ui.personalCenter.entity.UserInfoResp
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpResp
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsReq
import com.bratetix.cpm.ui.personalCenter.news.entity.NewsResp
import com.bratetix.cpm.ui.personalCenter.setting.entity.ChangePwReq
import com.dorrorel.lib.rx.data.Result

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.POST

interface PersonalCenterServices {

    // 用户信息
    @POST("api/getUserInfo")
    fun getUserInfo(@Body req: EmptyReq): Observable<Result<UserInfoResp>>

    // 帮助
    @POST("api/getHelp")
    fun getHelp(@Body req: EmptyReq): Observable<Result<HelpResp>>

    // 退出登录
    @POST("api/logout")
    fun logout(@Body req: EmptyReq): Observable<Result<Any>>

    // 修改密码
    @POST("api/changePassword")
    fun changePassword(@Body req: ChangePwReq): Observable<Result<LoginResp>>

    // 获取资讯
    @POST("api/getInfoList")
    fun getInfoList(@Body req: NewsReq): Observable<Result<NewsResp>>

    // 咨询列表
    @POST("api/getNews")
    fun getConsultationList(@Body req: EmptyReq): Observable<Result<ConsultationResp>>

    // 保存咨询
    @POST("api/saveNews")
    fun saveConsultation(@Body req: SaveConsulationReq): Observable<Result<String>>

    // 上传图片
    @POST("api/uploadImg")
    fun uploadImg(@Body body: MultipartBody): Observable<Result<String>>

}
