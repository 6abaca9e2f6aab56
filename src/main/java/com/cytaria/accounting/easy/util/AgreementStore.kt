package com.cytaria.accounting.easy.util

/**
 * 隐私协议是否已同意；同意前不初始化统计、推送等 SDK
 */
object AgreementStore {
    /**
     * Changing this key makes every existing user look as if they had not agreed yet.
     */
    private const val KEY = "agreement_agreed"

    fun isAgreed(): Boolean = MmkvUtil.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) = MmkvUtil.set(KEY, agreed)
}
