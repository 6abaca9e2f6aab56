// Retrofit member that the app calls under an obfuscated name: registers a converter factory on
// the real Retrofit builder.
package retrofit2

fun Retrofit.Builder.蠶鱅鼕(factory: Converter.Factory): Retrofit.Builder = addConverterFactory(factory)
