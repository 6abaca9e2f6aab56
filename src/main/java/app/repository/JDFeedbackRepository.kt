/*
 * Repository that sends a feedback bean through the remote data source and returns its ResultData
 * unchanged.
 */
package app.repository

import app.net.datasource.JDRemoteDataSource
import com.cytaria.accounting.easy.bean.FeedbackBean as JDFeedbackBean
import com.cytaria.accounting.easy.bean.base.ResultData as JDResultData

class JDFeedbackRepository(private val feedbackJDRemoteDataSource: JDRemoteDataSource) {
    /**
     * Suspends until the source answers; success or not, the same result object is returned.
     */
    suspend fun feedback(bean: JDFeedbackBean): JDResultData<String> {
        val result =  feedbackJDRemoteDataSource.feedback(bean)
        if (result is JDResultData.Success){

        }
        return result
    }
}
