// BaseQuickAdapter members that the list screens call under obfuscated names, as extensions
// handing on to the real adapter: hand it a new list (kept, not copied), replace its data, set the
// row click listener.
package com.chad.library.adapter.base

import com.chad.library.adapter.base.listener.OnItemClickListener

fun <T> BaseQuickAdapter<T, *>.癵鱅籲糴糴鷙蠶(list: List<T>?) = setNewInstance(list?.let { it as? MutableList<T> ?: it.toMutableList() })

fun <T> BaseQuickAdapter<T, *>.鱅簾颱齇爩齇鷙竈(list: Collection<T>?) = setList(list)

fun BaseQuickAdapter<*, *>.簾籲籲爩癵龘(listener: OnItemClickListener) = setOnItemClickListener(listener)
