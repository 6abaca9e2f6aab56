/*
 * Sends feedback, SMS and login requests to a remote service and turns each reply into a success
 * or error result. Each public entry point passes its request method to safeApiCall. The request
 * method builds a new client, calls the service and treats only code 200 as success. Any other
 * code wraps the server message in an IOException. The SMS and login requests also show a message
 * to the user as a long toast, posted through the UI-thread helper.
 */
package app.net.datasource

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.app.JDApplication
import com.cytaria.accounting.easy.bean.FeedbackBean as JDFeedbackBean
import com.cytaria.accounting.easy.bean.UserBean as JDUserBean
import com.cytaria.accounting.easy.bean.base.ResultData as JDResultData
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.ThreadUtils
import com.cytaria.accounting.easy.util.safeApiCall
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Observable

class JDRemoteDataSource {
    class DataSourceObservable : Observable()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val dBObservable: DataSourceObservable? = DataSourceObservable()

    suspend fun feedback(bean: JDFeedbackBean): JDResultData<String> {
        return safeApiCall { requestFeedback(bean) }
    }

    suspend fun requestFeedback(bean: JDFeedbackBean): JDResultData<String> {
        val jdApiResult =
            EasyRetrofitClientJD(1).service.getFeedResult(bean)
        // Any code other than 200 becomes an Error, including other 2xx codes. The server message
        // is appended directly after the fixed text, with no separator.
        return if (jdApiResult.code == 200) {
            JDResultData.Success(jdApiResult.data)
        } else {
            JDResultData.Error(IOException("Failed to get feedback${jdApiResult.message}"))
        }
    }

    suspend fun getSMS(params: Map<String, Any?>): JDResultData<Any> {
        return safeApiCall { requestSMS(params) }
    }

    suspend fun requestSMS(params: Map<String, Any?>): JDResultData<Any> {
        val jdApiResult =
            EasyRetrofitClientJD(1).service.getSMS(params)
        return if (jdApiResult.code == 200) {
            // On success a fixed confirmation toast is shown before the data is returned. On
            // failure the server's own message is shown instead.
            showToast("短信发送成功");
            JDResultData.Success(jdApiResult.data)
        } else {
            showToast(jdApiResult.message);
            JDResultData.Error(IOException("Failed to sms${jdApiResult.message}"))
        }
    }

    suspend fun login(params: Map<String, Any?>): JDResultData<JDUserBean> {
        return safeApiCall { requestLogin(params) }
    }

    suspend fun requestLogin(params: Map<String, Any?>): JDResultData<JDUserBean> {
        // The token map is filled but the request is sent with the given params
        val tokenParams = LinkedHashMap<String, Any>()
        val token = SPUtils.getInstance().getString("token", "")
        tokenParams["token"] = token

        val jdApiResult =
            EasyRetrofitClientJD(1).service.login(params)
        // Unlike the SMS request, a successful login shows no toast. Only a failed login is
        // reported to the user.
        return if (jdApiResult.code == 200) {
            JDResultData.Success(jdApiResult.data)
        } else {
            showToast(jdApiResult.message);
            JDResultData.Error(IOException("Failed to login${jdApiResult.message}"))
        }
    }

    /**
     * Posts the toast through ThreadUtils.runOnUiThread because callers run inside suspend
     * functions that may not be on the main thread, and the application context is used so no
     * Activity is needed.
     */
    fun showToast(str: String) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(JDApplication.CONTEXT, str, Toast.LENGTH_LONG).show()
        }
    }
}
