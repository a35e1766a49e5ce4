/*
 * Declares the app's HTTP API as Retrofit methods. AppClientManager.init turns this interface into
 * a working client with Retrofit.create, so each method returns an unstarted Call whose reply Gson
 * parses into the named response type. Every endpoint is a POST carrying the content-type header
 * from Constants, and its relative path resolves against the client's base URL. Most methods also
 * send the session token as a header, defaulted from PreferencesUtil, so a caller need pass no
 * token. Six methods send no token: getAdList, initialConfig, login, registerMember, sendSms and
 * verifySms.
 */
package com.dorlatia.network

import com.dorlatia.network.request.BaseRequest
import com.dorlatia.network.request.LoginRequest
import com.dorlatia.network.request.LoginWithTokenRequest
import com.dorlatia.network.request.MemberRequest
import com.dorlatia.network.request.MethodRequest
import com.dorlatia.network.request.PageRequest
import com.dorlatia.network.request.RegisterRequest
import com.dorlatia.network.request.ReportRequest
import com.dorlatia.network.request.SearchRequest
import com.dorlatia.network.request.SendMessageRequest
import com.dorlatia.network.request.SendSmsRequest
import com.dorlatia.network.request.SignUpRequest
import com.dorlatia.network.request.UpdateMemberRequest
import com.dorlatia.network.request.UpdatePasswordRequest
import com.dorlatia.network.request.VerifySmsRequest
import com.dorlatia.network.response.ActivitiesResponse
import com.dorlatia.network.response.AdListResponse
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.network.response.FavoriteListResponse
import com.dorlatia.network.response.IdentificationCenterResponse
import com.dorlatia.network.response.InitialConfigResponse
import com.dorlatia.network.response.LoginResponse
import com.dorlatia.network.response.MemberDetailResponse
import com.dorlatia.network.response.MemberListResponse
import com.dorlatia.network.response.MemberShipResponse
import com.dorlatia.network.response.PreviewMydataResponse
import com.dorlatia.network.response.ServiceResponse
import com.dorlatia.network.response.WatchMeResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Nothing reaches the network until the caller runs execute or enqueue on the returned Call, and
 * enqueue callbacks arrive on the main thread through the executor AppClientManager sets.
 */
interface ApiService {

    /**
     * The path argument fills the segment after action/, and Retrofit percent-encodes it, so a
     * value such as "a/b" is sent as the single segment a%2Fb rather than two segments.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("action/{path}")
    fun getActivitiesList(@Path("path")path: String,
                          @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<ActivitiesResponse>

    /**
     * This method sends only the BaseRequest body and no token header, as does initialConfig.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("initial/getAdList")
    fun getAdList(@Body body: BaseRequest): Call<AdListResponse>

    /**
     * Kotlin evaluates the default token on every call rather than once, so a token stored after
     * login is picked up by the next call without rebuilding the service.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/getMyMemberShip")
    fun getMyMemberShip(@Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<MemberShipResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("other/identification")
    fun identification(@Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<IdentificationCenterResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("initial/initialConfig")
    fun initialConfig(@Body body: BaseRequest): Call<InitialConfigResponse>

    /**
     * The credentials travel in the body with no token header, and the reply is parsed into the
     * same LoginResponse type as loginWithToken.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("initial/login")
    fun login(@Body body: LoginRequest): Call<LoginResponse>

    /**
     * Here the defaulted token comes before the body, which has no default. A call that relies on
     * the stored token must therefore name the body, as loginWithToken(body = request).
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/login")
    fun loginWithToken(@Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token,
                       @Body body: LoginWithTokenRequest): Call<LoginResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("other/logOut")
    fun logout(@Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    /**
     * Here the body comes first and the token last, so memberDetail(request) alone sends the
     * stored token.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/memberDetail")
    fun memberDetail(@Body body: MemberRequest,
                     @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<MemberDetailResponse>

    /**
     * The segment after member/ picks the list endpoint. Its reply uses the MemberListResponse
     * type, like myBlock and quickSearch, so one handler can read all three.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/{path}")
    fun memberList(@Path("path")path: String,
                   @Body body: PageRequest,
                   @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<MemberListResponse>

    /**
     * The path is fixed here and the list is paged by the PageRequest body.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("relate/myBlock")
    fun myBlock(@Body body: PageRequest,
                @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<MemberListResponse>

    /**
     * The request is paged by the same PageRequest as myBlock, but the reply is parsed into
     * FavoriteListResponse rather than MemberListResponse.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("relate/myFavorite")
    fun myFavorite(@Body body: PageRequest,
                   @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<FavoriteListResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/previewMydata")
    fun previewMyData(@Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<PreviewMydataResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/quickSearch")
    fun quickSearch(@Body body: SearchRequest,
                    @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<MemberListResponse>

    /**
     * Like sendSms and verifySms, this method sends no token header, only its request body.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("system/registerMember")
    fun registerMember(@Body body: RegisterRequest): Call<BaseResponse>

    /**
     * The report goes to the talk/ group of endpoints, and only the shared BaseResponse is parsed
     * from the reply.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("talk/report")
    fun report(@Body body: ReportRequest,
               @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("other/sendMessage")
    fun sendMessage(@Body body: SendMessageRequest,
                    @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("system/sendSms")
    fun sendSms(@Body body: SendSmsRequest): Call<BaseResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("other/service")
    fun service(@Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<ServiceResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("relate/signUp")
    fun signUp(@Body body: SignUpRequest,
               @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/updateMember")
    fun updateMember(@Body body: UpdateMemberRequest,
                     @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/updatePassword")
    fun updatePassword(@Body body: UpdatePasswordRequest,
                       @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    //添加或移除最愛和封鎖
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("relate/{path}")
    fun editFavoriteBlock(@Path("path")path: String,
                          @Body body: MethodRequest,
                          @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<BaseResponse>

    /**
     * No token header is sent, and the reply is read only as BaseResponse.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("system/verifySms")
    fun verifySms(@Body body: VerifySmsRequest): Call<BaseResponse>

    /**
     * Paging uses the same PageRequest as memberList, but the reply is parsed into
     * WatchMeResponse.
     */
    @Headers(Constants.Network.HEADER_CONTENT_TYPE)
    @POST("member/watchMe")
    fun watchMe(@Body body: PageRequest,
                @Header(Constants.Network.HEADER_TOKEN)token: String = PreferencesUtil.instance.token): Call<WatchMeResponse>
}
