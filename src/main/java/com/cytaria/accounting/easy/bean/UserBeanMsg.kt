package com.cytaria.accounting.easy.bean

/**
 * 用户信息变化的事件，tag 2 表示已取得用户信息
 */
class UserBeanMsg(var tag: Int)
