// SmartRefreshLayout members that the home screens call under obfuscated names, as extensions
// handing on to the real layout and its classic header.
package com.scwang.smart.refresh.layout

import com.scwang.smart.refresh.header.ClassicsHeader

fun SmartRefreshLayout.鬚蠶矡糴() = finishRefresh()

fun SmartRefreshLayout.蠶爩竈糴鬚籲鬚() = finishLoadMore()

fun SmartRefreshLayout.糴籲貜鱅鱅竈蠶(enabled: Boolean) = setEnableAutoLoadMore(enabled)

fun SmartRefreshLayout.竈爩癵籲(enabled: Boolean) = setEnableRefresh(enabled)

fun SmartRefreshLayout.颱齇蠶爩貜鬚(enabled: Boolean) = setEnableLoadMore(enabled)

fun SmartRefreshLayout.簾籲貜鼕癵(dp: Float) = setHeaderHeight(dp)

fun SmartRefreshLayout.齇籲鱅蠶籲竈鬚颱癵(dp: Float) = setFooterHeight(dp)

fun SmartRefreshLayout.癵鱅籲糴糴鷙蠶(rate: Float) = setHeaderMaxDragRate(rate)

fun SmartRefreshLayout.鬚鷙爩爩鱅(rate: Float) = setFooterMaxDragRate(rate)

fun SmartRefreshLayout.鬚癵鼕蠶(rate: Float) = setHeaderTriggerRate(rate)

fun SmartRefreshLayout.竈鼕鷙蠶爩癵(rate: Float) = setFooterTriggerRate(rate)

fun ClassicsHeader.鱅爩鼕颱鬚鼕(enabled: Boolean) = setEnableLastTime(enabled)
