package com.cytaria.accounting.easy.bean

/**
 * 版本更新信息
 */
class UpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    /**
     * Nullable. VersionDialog takes a non-null Boolean, so map null before building it.
     */
    var mustUpdate: Boolean? = null
}
