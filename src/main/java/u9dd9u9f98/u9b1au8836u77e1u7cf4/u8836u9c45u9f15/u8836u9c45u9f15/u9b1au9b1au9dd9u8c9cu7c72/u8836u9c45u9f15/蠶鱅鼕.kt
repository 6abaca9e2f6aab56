package u9dd9u9f98.u9b1au8836u77e1u7cf4.u8836u9c45u9f15.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15

import com.cytaria.accounting.easy.util.AgreementStore

/**
 * 用户是否已同意隐私协议（统计、推送等 SDK 只在同意后启动）
 */
object 蠶鱅鼕 {
    @JvmStatic
    fun 蠶鱅鼕(): Boolean = AgreementStore.isAgreed()
}
