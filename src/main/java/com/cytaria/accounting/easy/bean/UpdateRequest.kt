package com.cytaria.accounting.easy.bean

/**
 * 查询配置（版本更新信息）的请求
 */
class UpdateRequest {
    /**
     * All fields start as null and are filled by whoever builds the request.
     */
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
