/*
 * Lazily gets an EasyApiService from the base client's getService for the given hostType.
 */
package com.cytaria.accounting.easy.api

import okhttp3.OkHttpClient

class EasyRetrofitClientJD(hostType: Int) :
    JDBaseRetrofitClient() {
    val service: EasyApiService by lazy { getService(EasyApiService::class.java, hostType)  }
    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }
}
