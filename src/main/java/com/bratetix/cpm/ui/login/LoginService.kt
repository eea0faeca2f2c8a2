/*
 * Declares the login-area endpoints for Retrofit. Each method POSTs its argument as the request
 * body to a path relative to the Retrofit base URL, and returns an Observable of a Result wrapper.
 * LoginPresenter uses login; the other calls serve registration, password reset, profile, image
 * upload and SMS.
 */
package com.bratetix.cpm.ui.login

import com.bratetix.cpm.ui.login.entity.LoginReq
import com.bratetix.cpm.ui.login.entity.LoginResp
import com.bratetix.cpm.ui.login.password.entity.PasswordReq
import com.bratetix.cpm.ui.login.password.entity.RegisterReq
import com.bratetix.cpm.ui.login.perfectInfo.entity.UserInfoReq
import com.bratetix.cpm.ui.login.verificationCode.entity.VerificationCodeReq
import com.dorrorel.lib.rx.data.Result

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {

    @POST("api/login")
    fun login(@Body login: LoginReq): Observable<Result<LoginResp>>

    @POST("api/registe")
    fun register(@Body req: RegisterReq): Observable<Result<LoginResp>?>

    @POST("api/forgetPassword")
    fun setPw(@Body req: PasswordReq): Observable<Result<LoginResp>?>

    @POST("api/setUserInfo")
    fun setUserInfo(@Body req: UserInfoReq): Observable<Result<LoginResp>?>

    @POST("api/uploadImg")
    fun uploadImg(@Body body: MultipartBody): Observable<Result<String?>?>

    @POST("api/sendSms")
    fun sendSms(@Body req: VerificationCodeReq): Observable<Result<LoginResp>?>

}
