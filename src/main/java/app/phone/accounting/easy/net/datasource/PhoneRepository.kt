package app.phone.accounting.easy.net.datasource

import app.net.datasource.JDRemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 安全手机的验证码：在后台发送，发送结果由 JDRemoteDataSource 提示
 */
class PhoneRepository {
    /**
     * Returns immediately. getSMS runs on the IO dispatcher, and its outcome is not passed back to
     * the caller.
     */
    fun sendCode(params: HashMap<String, Any>) {
        CoroutineScope(Dispatchers.IO).launch { JDRemoteDataSource().getSMS(params) }
    }
}
