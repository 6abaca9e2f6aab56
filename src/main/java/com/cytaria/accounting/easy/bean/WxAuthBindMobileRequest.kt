package com.cytaria.accounting.easy.bean

/**
 * 微信授权后绑定手机号的请求
 */
class WxAuthBindMobileRequest {
    /**
     * The fields default to empty strings rather than null.
     */
    var verifyCode: String = ""
    var mobile: String = ""
    var uuid: String = ""
}
