package u9dd9u9f98.u9b1au8836u77e1u7cf4.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98

import com.cytaria.accounting.easy.R

/**
 * 页面使用的主题
 */
object u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e {
    @JvmStatic
    fun 蠶鱅鼕(): Int = R.style.AppTheme
}
