package com.cytaria.accounting.easy.bean

/**
 * 配置项：status 1 为有效，configValue 是 UpdateInfoBean 的 JSON
 */
class UpdateBean {
    /**
     * Nullable. Compare with == 1 rather than unboxing, which would throw on null.
     */
    var status: Int? = null
    var configValue: String? = null
}
