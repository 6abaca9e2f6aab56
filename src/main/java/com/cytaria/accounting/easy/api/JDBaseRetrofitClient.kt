/*
 * Builds Retrofit service proxies on top of a newly configured OkHttp client, with the base URL
 * taken from getHost(type) and extra builder setup from handleBuilder. Each getService call reads
 * the client property, and that builds a new OkHttpClient whose first interceptor gets the common
 * parameter map computed at that moment. The token and request time are therefore fixed when a
 * service is created, not refreshed per request. Responses pass through BASIC logging and then an
 * interceptor that reads and rewraps the body before Gson conversion.
 */
package com.cytaria.accounting.easy.api

import android.annotation.SuppressLint
import com.cytaria.accounting.easy.app.JDApplication
import com.cytaria.accounting.easy.util.DeviceUtils
import com.cytaria.accounting.easy.util.AppUtils as JDAppUtils
import com.cytaria.accounting.easy.util.ChannelUtil as JDChannelUtil
import com.cytaria.accounting.easy.util.SPUtils
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class JDBaseRetrofitClient {

    // 读取响应体后重新包装返回
    @SuppressLint("BinaryOperationInTimber")
    @JvmField
    val mLoggingInterceptor = Interceptor { chain ->
        val respon = chain.proceed(chain.request())
        val reponBody = respon.body
        val contentType = reponBody?.contentType()
        val content = reponBody?.string()
        respon.newBuilder().body(content?.toResponseBody(contentType)).build()
    }

    /**
     * A getter, so every access builds a separate client. Interceptors run in the order added:
     * common parameters, then BASIC logging, then body rewrapping.
     */
    private val client: OkHttpClient
        get() {
            val sBuilder = OkHttpClient.Builder()
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC

            sBuilder.addInterceptor(JDHttpCommonInterceptor(commonHeadParams))
            sBuilder.addInterceptor(logging)
            sBuilder.addInterceptor(mLoggingInterceptor)
            // 超时设置
            val timeout = TIME_OUT.toLong()
            sBuilder.connectTimeout(timeout, TimeUnit.SECONDS)
            sBuilder.readTimeout(timeout, TimeUnit.SECONDS)
            // Runs after the defaults are set, so a subclass can add interceptors or replace the
            // 15-second timeouts before build.
            this.handleBuilder(sBuilder)
            return sBuilder.build()
        }

    // 公共参数
    open val commonHeadParams: Map<String, Any>
        get() {
            val map = HashMap<String, Any>()
          val brand =  DeviceUtils.getManufacturer().toLowerCase()
            // Milliseconds taken when the map is built, which happens each time getService builds
            // a client.
            val requestTime = System.currentTimeMillis()
            // Dots are stripped, so "1.2.3" becomes "123" and then 123; any other non-digit
            // character makes toInt throw.
            val version = JDAppUtils.getAppVersionName().replace(".","").toInt()
            val reqImei = ""
            //添加token
            val token = SPUtils.getInstance().getString("token")
            map["brand"] = brand
            map["reqtime"] = requestTime
            map["reqAppSource"] = "jdjz"
            map["appver"] = version
            map["reqimei"] = reqImei
            map["token"] = token
            val channel = JDChannelUtil.getChannel(JDApplication.CONTEXT)
            map["channel"] = channel
            return map
        }

    /**
     * Each call creates its own Retrofit and client, so services share no connection pool or
     * interceptor instances.
     */
    fun <S> getService(serviceClass: Class<S>, type:Int): S {
        val builder = Retrofit.Builder()
        builder.client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(type))
        return builder.build()
            .create(serviceClass)
    }

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    companion object {
        const val TIME_OUT = 15 // 超时时间
    }

}
