/*
 * Feedback submission fields; feedbackType defaults to 1 while the others start null.
 */
package com.cytaria.accounting.easy.bean

/**
 *反馈实体类
 */
class FeedbackBean {

   var appSource: String? = null

   var appVersion: String? = null

   var contactInformation: String? = null

   var  feedbackType = 1

   var content: String? = null

   var deviceId: String? = null
}
