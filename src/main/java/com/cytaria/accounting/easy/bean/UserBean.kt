package com.cytaria.accounting.easy.bean

/**
 * 用户信息：游客注册、手机号登录和获取用户信息都返回它
 */
class UserBean {
    var id: Long = 0L
    /**
     * token defaults to an empty string rather than null when it is absent.
     */
    var token: String = ""
    var phoneNumber: String? = null
    var nickname: String? = null
    val headPicture: String? = null
}
