/*
 * Sends a feedback bean to the repository on the IO dispatcher and posts the returned string to
 * feedbackResult, but only when the result is a success.
 */
package com.cytaria.accounting.easy.vm

import androidx.lifecycle.MutableLiveData
import com.cytaria.accounting.easy.bean.FeedbackBean
import com.cytaria.accounting.easy.bean.base.ResultData
import app.repository.JDFeedbackRepository as FeedbackRepository
import com.cytaria.accounting.easy.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @类名 FeedbackViewModel
 */
class FeedbackViewModel (private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    val feedbackResult = MutableLiveData<String>()

    fun getFeedback(bean: FeedbackBean) = launchUI {
        // withContext suspends this coroutine until the repository call finishes on IO.
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(bean)
        }

        // Any other result is dropped, so observers see no new value.
        if (result is ResultData.Success) {
            feedbackResult.postValue(result.data)
        }
    }
}
