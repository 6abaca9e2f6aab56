/*
 * Declares the Retrofit endpoints the app calls for authentication, security settings, bills,
 * budgets, feedback, update config, data export and agreement config, with each path relative to
 * the base URL the Retrofit instance is built with. Every method is a suspend function that
 * returns a JDApiResult envelope, and calling apiData() on it throws JDApiException whenever the
 * server's code is not 200. Requests carry their data in one of four ways: a @Body object, form
 * fields through @Field or @FieldMap, query parameters, or a path segment. @HeaderMap adds
 * per-call headers on mobileOneClickAuth, wxAuth, wxAuthBindMobile, getToken and outAccount.
 */
package com.cytaria.accounting.easy.api

import com.cytaria.accounting.easy.bean.DateBean
import com.cytaria.accounting.easy.bean.HomeBillBean
import com.cytaria.accounting.easy.bean.AgreementEntry as JDAgreementEntry
import com.cytaria.accounting.easy.bean.AllLocalBillCommitBean as JDAllLocalBillCommitBean
import com.cytaria.accounting.easy.bean.BillChartBean as JDBillChartBean
import com.cytaria.accounting.easy.bean.BillTimeBean as JDBillTimeBean
import com.cytaria.accounting.easy.bean.BudgetBean as JDBudgetBean
import com.cytaria.accounting.easy.bean.CancelPasswordBean as JDCancelPasswordBean
import com.cytaria.accounting.easy.bean.ChangeNameBean as JDChangeNameBean
import com.cytaria.accounting.easy.bean.CreateBudgetBean as JDCreateBudgetBean
import com.cytaria.accounting.easy.bean.FeedbackBean as JDFeedbackBean
import com.cytaria.accounting.easy.bean.MobileOneClickAuthRequest as JDMobileOneClickAuthRequest
import com.cytaria.accounting.easy.bean.QuerySecurityBean as JDQuerySecurityBean
import com.cytaria.accounting.easy.bean.SearchBillBean as JDSearchBillBean
import com.cytaria.accounting.easy.bean.SetPasswordBean as JDSetPasswordBean
import com.cytaria.accounting.easy.bean.SettingSecureBean as JDSettingSecureBean
import com.cytaria.accounting.easy.bean.SingleBillBean as JDSingleBillBean
import com.cytaria.accounting.easy.bean.UpdateBean as JDUpdateBean
import com.cytaria.accounting.easy.bean.UpdateRequest as JDUpdateRequest
import com.cytaria.accounting.easy.bean.UserBean as JDUserBean
import com.cytaria.accounting.easy.bean.WxAuthBindMobileRequest as JDWxAuthBindMobileRequest
import com.cytaria.accounting.easy.bean.YearBill as JDYearBill
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface EasyApiService {


    /**
     * 一键登录，手机号登录接口
     */
    @POST("appsvc/agmbrv/userAuth/mobileOneClickAuth.json")
    suspend fun mobileOneClickAuth(
        @HeaderMap header: MutableMap<String, Any>,
        @Body body: JDMobileOneClickAuthRequest
    ): JDApiResult<JDUserBean>

    /**
     * 微信登陆
     */
    @FormUrlEncoded
    @POST("appsvc/agmbrv/userAuth/wxAuth.json")
    suspend fun wxAuth(
        @HeaderMap header: MutableMap<String, Any>,
        @FieldMap params: MutableMap<String, Any>
    ): JDApiResult<JDUserBean>


    /**
     * 微信授权绑定手机号
     */
    @POST("appsvc/agmbrv/userAuth/wxAuthBindMobile.json")
    suspend fun wxAuthBindMobile(
        @HeaderMap header: MutableMap<String, Any>,
        @Body body: JDWxAuthBindMobileRequest
    ): JDApiResult<JDUserBean>
    /**
     * 获取短信验证码
     */
    @FormUrlEncoded
    @POST("appsvc/agmbrv/user/sendAuthSms.json")
    suspend fun getSMS(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): JDApiResult<Any>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("appsvc/agmbrv/user/phoneLoginAccount.json")
    suspend fun login(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): JDApiResult<JDUserBean>


    @POST("appsvc/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun getToken(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>): JDApiResult<JDUserBean>

    /**
     * 更新
     */
    @POST("appsvc/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body body: JDUpdateRequest): JDApiResult<JDUpdateBean>


    /**
     * A null monthDate is left out of the URL rather than sent as a value, so the request goes out
     * with no month parameter. getMonthBudget below handles a null yearMonthPeriod the same way.
     */
    @GET("appsvc/agmbrv/user/accountBooks/monthlyList.json")
    suspend fun getMonthBill(@Query("month") monthDate: String?): JDApiResult<HomeBillBean>
    /**
     * Shares its path with postCreateBudget and putBudget and differs from them only in HTTP
     * method. It returns a list of budgets rather than one.
     */
    @GET("appsvc/agmbrv/user/budget.json")
    suspend fun getMonthBudget(@Query("yearMonthPeriod") monthDate: String?): JDApiResult<List<JDBudgetBean>>

    /**
     * Like getToken, this is a POST whose only inputs are headers, so it goes out with an empty
     * body. The response is parsed as a JDUserBean.
     */
    @POST("appsvc/agmbrv/user/outAccount.json")
    suspend fun outAccount(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>): JDApiResult<JDUserBean>


    /**
     * 查询用户安全设置
     */
    @GET("appsvc/agmbrv/user/secureSetting/queryUserSecureSetting.json")
    suspend fun getQuerySecurity(): JDApiResult<JDQuerySecurityBean>

    /**
     * 常规反馈
     */
    @POST("appsvc/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body body: JDFeedbackBean): JDApiResult<String>


    /**
     * 设置密码
     */
    @POST("appsvc/agmbrv/user/secureSetting/settingPrivacyPassword.json")
    suspend fun setPassword(@Body body: JDSetPasswordBean): JDApiResult<Any>

    /**
     * 设置手机号
     */
    @POST("appsvc/agmbrv/user/secureSetting/settingSecureMobile.json")
    suspend fun setPhone(@Body body: JDSettingSecureBean): JDApiResult<Any>

    /**
     * 删除账号
     */
    @FormUrlEncoded
    @POST("appsvc/agmbrv/user/writeOff.json")
    suspend fun postLogoutAccount(@Field("token") token: String): JDApiResult<Any>

    /**
     * 更改名字
     */
    @PUT("appsvc/agmbrv/user/secureSetting/updateUserNickname.json")
    suspend fun putChangeName(@Body body: JDChangeNameBean): JDApiResult<Any>


    /**
     * 年账单
     */
    @GET("appsvc/agmbrv/user/accountBooks/yearBillList/{year}.json")
    suspend fun getYearBill(@Path("year") year: Int): JDApiResult<JDYearBill>

    /**
     * 年月日账单
     */
    @GET("appsvc/agmbrv/user/accountBooks/queryDateList.json")
    suspend fun getBillTime(@QueryMap params: MutableMap<String, Any>): JDApiResult<JDBillTimeBean>

    /**
     * 账单报表
     */
    @GET("appsvc/agmbrv/user/accountBooks/statistics.json")
    suspend fun getBillChart(@QueryMap params: MutableMap<String, Any>): JDApiResult<JDBillChartBean>


    /**
     * 新增账单
     */

    @POST("appsvc/agmbrv/user/accountBooks.json")
    suspend fun saveSingleBill(@Body body: JDSingleBillBean): JDApiResult<Any>

    /**
     * 修改账单
     */
    @PUT("appsvc/agmbrv/user/accountBooks.json")
    suspend fun putBillDetails(@Body body: JDSingleBillBean): JDApiResult<HomeBillBean>


    /**
     * 账单详情获得
     */
    @GET("appsvc/agmbrv/user/accountBooks/page.json")
    suspend fun getBillDetails(@QueryMap params: MutableMap<String, Any>): JDApiResult<List<JDSingleBillBean>>


    /**
     * 批量上传本地账单
     */
    @POST("appsvc/agmbrv/user/accountBooks/batchCreate.json")
    suspend fun postAllLocalBill(@Body body: JDAllLocalBillCommitBean): JDApiResult<Any>

    /**
     * 删除单账单
     */
    @DELETE("appsvc/agmbrv/user/accountBooks/{id}.json")
    suspend fun deleteBill(@Path("id") id: Long): JDApiResult<Any>

    /**
     * 删除当日账单所有
     */
    @DELETE("appsvc/agmbrv/user/accountBooks/delDailyBill/{dailyBillId}.json")
    suspend fun deleteDayBill(@Path("dailyBillId") id: Long): JDApiResult<Any>

    /**
     * 搜索
     */
    @GET("appsvc/agmbrv/user/accountBooks/pageSearchList.json")
    suspend fun getSearchBill(@QueryMap params: MutableMap<String, Any>): JDApiResult<List<JDSearchBillBean>>


    /**
     * 新增预算
     */

    @POST("appsvc/agmbrv/user/budget.json")
    suspend fun postCreateBudget(@Body body: JDCreateBudgetBean): JDApiResult<Any>

    /**
     * 修改预算
     */
    @PUT("appsvc/agmbrv/user/budget.json")
    suspend fun putBudget(@Body body: JDCreateBudgetBean): JDApiResult<Any>

    /**
     * Takes no parameters, so Retrofit sends this PUT with an empty body, unlike cancelPassword,
     * which carries a JDCancelPasswordBean.
     */
    @PUT("appsvc/agmbrv/user/secureSetting/resetPrivacyPassword.json")
    suspend fun resetPrivacyPassword(): JDApiResult<Any>

    /**
     * The id replaces {id} in the path, so id 42 requests DELETE
     * appsvc/agmbrv/user/budget/42.json. deleteBill and deleteDayBill build their URLs the same
     * way under accountBooks.
     */
    @DELETE("appsvc/agmbrv/user/budget/{id}.json")
    suspend fun deleteBudget(@Path("id") id: Long): JDApiResult<Any>

    /**
     * Sends the JDCancelPasswordBean as the PUT body, serialized by the Retrofit instance's
     * converter.
     */
    @PUT("appsvc/agmbrv/user/secureSetting/cancelPrivacyPassword.json")
    suspend fun cancelPassword(@Body body: JDCancelPasswordBean): JDApiResult<Any>

    /**
     * 获取导出的数据
     */
    @GET("appsvc/agmbrv/user/accountBooks/exportDataList.json")
    suspend fun exportDataList(@QueryMap params: MutableMap<String, Any>): JDApiResult<DateBean>

    /**
     * 隐私，协议
     */
    @POST("appsvc/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): JDApiResult<List<JDAgreementEntry>>

}
