package com.cytaria.accounting.easy.repository

/**
 * 首页的数据来源；首页自己请求数据，这里没有要做的事
 */
class MainRepository
