/*
 * Repository over the remote data source for login. One call requests an SMS and the other logs
 * in, and each returns the source's ResultData unchanged.
 */
package app.repository

import app.net.datasource.JDRemoteDataSource
import com.cytaria.accounting.easy.bean.UserBean as JDUserBean
import com.cytaria.accounting.easy.bean.base.ResultData as JDResultData

class JDLoginRepository(private val loginJDRemoteDataSource: JDRemoteDataSource) {

    /**
     * The result type is star-projected, so callers get no typed payload from it.
     */
    suspend fun getSMS(map: Map<String, Any?>): JDResultData<*> {
        // The map goes to the source as given; no keys are checked or added here.
        val result = loginJDRemoteDataSource.getSMS(map)
        if (result is JDResultData.Success) {

        }
        return result
    }

    suspend fun login(map: Map<String, Any?>): JDResultData<JDUserBean> {
        val result = loginJDRemoteDataSource.login(map)
        if (result is JDResultData.Success) {

        }
        return result
    }
}
