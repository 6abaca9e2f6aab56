package com.cytaria.accounting.easy.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EasyRetrofitClientJD(hostType: Int) :
    JDBaseRetrofitClient() {
    val service: EasyApiService by lazy { getService(EasyApiService::class.java, hostType)  }
    override fun handleBuilder(builder: Retrofit.Builder) {
        builder.addConverterFactory(GsonConverterFactory.create())
    }
}
