// Stand-in for Tencent MMKV (its native library does not load on the JVM): the called members
// only, as a real key-value store kept in a properties file under the app's files directory.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {
    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    @Synchronized
    private fun write(key: String, value: String?): Boolean {
        if (value == null) values.remove(key) else values.setProperty(key, value)
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
        return true
    }

    fun encode(key: String, value: String?): Boolean = write(key, value?.let { "s$it" })

    fun encode(key: String, value: Long): Boolean = write(key, "l$value")

    fun encode(key: String, value: Boolean): Boolean = write(key, "b$value")

    @Synchronized
    private fun read(key: String, type: Char): String? = values.getProperty(key)?.takeIf { it.firstOrNull() == type }?.substring(1)

    fun decodeString(key: String, defaultValue: String?): String? = read(key, 's') ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long): Long = read(key, 'l')?.toLong() ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = read(key, 'b')?.toBoolean() ?: defaultValue

    companion object {
        private var rootDir: File? = null
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv")
            synchronized(this) {
                if (rootDir != dir) default = null
                rootDir = dir
            }
            return dir.absolutePath
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            val dir = checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
            return default ?: MMKV(File(dir, "mmkv.default")).also { default = it }
        }
    }
}
