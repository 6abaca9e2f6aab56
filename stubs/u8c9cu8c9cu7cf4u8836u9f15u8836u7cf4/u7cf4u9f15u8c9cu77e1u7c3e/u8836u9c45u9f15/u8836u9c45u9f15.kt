// Retrofit's Gson converter factory under the obfuscated name the network client imports.
package u8c9cu8c9cu7cf4u8836u9f15u8836u7cf4.u7cf4u9f15u8c9cu77e1u7c3e.u8836u9c45u9f15

import retrofit2.converter.gson.GsonConverterFactory

object u8836u9c45u9f15 {
    @JvmStatic
    fun 竈爩(): GsonConverterFactory = GsonConverterFactory.create()
}
