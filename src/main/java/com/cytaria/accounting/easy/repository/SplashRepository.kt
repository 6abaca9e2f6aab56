package com.cytaria.accounting.easy.repository

/**
 * 启动页的数据来源；启动页自己请求协议地址，这里没有要做的事
 */
class SplashRepository
