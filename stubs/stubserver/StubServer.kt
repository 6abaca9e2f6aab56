// Stand-in for the app's server (app-api.billing.example), which can't be had: a small HTTP server
// that keeps users, bills, budgets and settings in memory and answers every endpoint of
// EasyApiService in the JSON shapes the app's beans read. The app reaches it as its HTTP proxy
// (http.proxyHost / http.proxyPort), so no address in the app changes. SMS codes are "sent" by
// printing them to this server's log; smsCode() hands them to tests.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class StubServer private constructor(private val http: HttpServer) {
    val port: Int get() = http.address.port

    private val gson = Gson()
    private val users = LinkedHashMap<Long, User>()
    private val tokens = HashMap<String, Long>()
    private val smsCodes = HashMap<String, String>()
    private val books = Books()
    private val feedback = ArrayList<JsonObject>()
    private var nextUserId = 10001L

    /** The version the config server publishes (UpdateInfoBean's fields); a test may publish another. */
    class Version(val versionId: String, val versionBody: String, val downloadUrl: String, val mustUpdate: Boolean)

    @Volatile
    var version = Version("1.0.0", "当前版本", "http://$HOST/download", false)

    class User(val id: Long) {
        var phoneNumber: String? = null
        var nickname: String? = null
        var headPicture: String? = null
        var privacyPassword = ""
        var secureMobile = ""
    }

    /** A request: method, path below the API root, query and form fields, JSON body, token. */
    class Call(val method: String, val path: String, val params: Map<String, String>, val body: JsonObject?, val token: String)

    class Failure(val code: Int, message: String) : Exception(message)

    /** The last SMS code sent to a phone number. */
    @Synchronized
    fun smsCode(phone: String): String? = smsCodes[phone]

    fun stop() = http.stop(0)

    private val answering = AtomicInteger()

    /** Whether a request is being answered, so that a test can let the app's requests end. */
    fun busy() = answering.get() > 0

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = HashMap<String, String>()
        parseForm(uri.rawQuery, params)
        var body: JsonObject? = null
        if (text.startsWith("{")) body = JsonParser().parse(text).asJsonObject else parseForm(text, params)
        val call = Call(exchange.requestMethod, uri.path.removePrefix(ROOT), params, body,
            exchange.requestHeaders.getFirst("token") ?: "")
        val (status, type, answer) = if (uri.path.startsWith(ROOT)) {
            val result = try {
                synchronized(this) { mapOf("code" to 200, "message" to "成功", "data" to route(call)) }
            } catch (e: Failure) {
                mapOf("code" to e.code, "message" to e.message)
            }
            Triple(200, "application/json; charset=utf-8", gson.toJson(result))
        } else if (uri.path.startsWith("/protocol/")) {
            Triple(200, "text/html; charset=utf-8", "<html><body><h3>${uri.path.substringAfterLast('/')}</h3></body></html>")
        } else {
            Triple(404, "text/plain", "not found")
        }
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.contains('=') }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }

    private fun route(call: Call): Any? {
        val path = call.path
        return when ("${call.method} $path") {
            "POST user/sendAuthSms.json" -> sendSms(call.params.required("phoneNumber"))
            "POST user/phoneLoginAccount.json" -> login(call.params.required("phoneNumber"), call.params.required("code"))
            "POST userAuth/wxAuthBindMobile.json" -> login(call.body.string("mobile"), call.body.string("verifyCode"))
            "POST userAuth/mobileOneClickAuth.json" -> throw Failure(400, "一键登录不可用，请用验证码登录")
            "POST userAuth/wxAuth.json" -> throw Failure(400, "微信登录不可用，请用验证码登录")
            "POST user/touristsRegisterOrGetInfo.json" -> if (call.token.isEmpty()) newTourist() else userJson(user(call), call.token)
            "POST user/outAccount.json" -> {
                user(call)
                tokens.remove(call.token)
                newTourist()
            }
            "POST user/writeOff.json" -> {
                val user = tokenUser(call.params.required("token"))
                users.remove(user.id)
                tokens.values.removeAll { it == user.id }
                books.removeUser(user.id)
                null
            }
            "PUT user/secureSetting/updateUserNickname.json" -> {
                user(call).nickname = call.body.string("nickname")
                null
            }
            "GET user/secureSetting/queryUserSecureSetting.json" -> user(call).let {
                mapOf("secureMobile" to it.secureMobile, "privacyPassword" to it.privacyPassword)
            }
            "POST user/secureSetting/settingPrivacyPassword.json" -> setPassword(user(call), call.body)
            "PUT user/secureSetting/cancelPrivacyPassword.json" -> {
                val user = user(call)
                if (user.privacyPassword.isEmpty() || call.body.string("privacyPassword") != user.privacyPassword) {
                    throw Failure(400, "密码错误")
                }
                user.privacyPassword = ""
                null
            }
            "PUT user/secureSetting/resetPrivacyPassword.json" -> {
                val user = user(call)
                if (user.secureMobile.isEmpty()) throw Failure(400, "请先设置安全手机")
                user.privacyPassword = code()
                log("SMS to ${user.secureMobile}: 您的隐私密码已重置为 ${user.privacyPassword}")
                null
            }
            "POST user/secureSetting/settingSecureMobile.json" -> {
                val user = user(call)
                val mobile = call.body.string("mobile")
                checkCode(mobile, call.body.string("verifyCode"))
                user.secureMobile = mobile
                null
            }
            "POST feedback/add.json" -> {
                if (call.body.string("content").isBlank()) throw Failure(400, "请填写反馈内容")
                feedback.add(call.body!!)
                "反馈成功，感谢您的宝贵意见"
            }
            "POST protocol/config/getConfig.json" -> AGREEMENTS.map { (type, page) ->
                mapOf("protocolType" to type, "appSource" to "jdjz", "protocolUrl" to "http://$HOST/protocol/$page.html")
            }
            "POST configInfo/list.json" -> {
                if (call.body.string("configKey") != "version_message_info") throw Failure(400, "没有这项配置")
                mapOf("status" to 1, "configValue" to gson.toJson(version))
            }
            else -> books.route(call, user(call).id)
        }
    }

    private fun Map<String, String>.required(name: String) =
        this[name]?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "缺少参数 $name")

    private fun user(call: Call) = tokenUser(call.token)

    private fun tokenUser(token: String) = tokens[token]?.let { users[it] } ?: throw Failure(501, "请先登录")

    private fun code() = (1000..9999).random().toString()

    private fun sendSms(phone: String): Any? {
        if (!Regex("^1\\d{10}$").matches(phone)) throw Failure(400, "手机号格式不正确")
        val code = code()
        smsCodes[phone] = code
        log("SMS to $phone: 验证码 $code")
        return null
    }

    private fun checkCode(phone: String, code: String) {
        if (code.isEmpty() || smsCodes[phone] != code) throw Failure(400, "验证码错误")
        smsCodes.remove(phone)
    }

    private fun login(phone: String, code: String): Any {
        checkCode(phone, code)
        val user = users.values.firstOrNull { it.phoneNumber == phone }
            ?: User(nextUserId++).also { it.phoneNumber = phone; users[it.id] = it }
        return userJson(user, issueToken(user))
    }

    private fun newTourist(): Any {
        val user = User(nextUserId++)
        users[user.id] = user
        return userJson(user, issueToken(user))
    }

    private fun issueToken(user: User) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user.id }

    private fun userJson(user: User, token: String) = mapOf(
        "id" to user.id, "token" to token, "phoneNumber" to user.phoneNumber,
        "nickname" to user.nickname, "headPicture" to user.headPicture
    )

    private fun setPassword(user: User, body: JsonObject?): Any? {
        val password = body.string("privacyPassword")
        if (!Regex("^\\d{4}$").matches(password)) throw Failure(400, "请输入4位数字密码")
        if (password != body.string("confirmPrivacyPassword")) throw Failure(400, "两次输入的密码不一致")
        user.privacyPassword = password
        return null
    }

    private fun log(message: String) = println("[stub-server] $message")

    companion object {
        const val HOST = "app-api.billing.example"
        const val ROOT = "/appsvc/agmbrv/"
        private val AGREEMENTS = listOf(1 to "privacy", 2 to "user", 7 to "sdk_list", 8 to "detailed_list")

        /** Starts a server on a free loopback port. */
        @JvmStatic
        fun start(): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val server = StubServer(http)
            http.createContext("/") { exchange ->
                server.answering.incrementAndGet()
                try {
                    server.handle(exchange)
                } catch (e: Exception) {
                    e.printStackTrace()
                    exchange.sendResponseHeaders(500, -1)
                    exchange.close()
                } finally {
                    server.answering.decrementAndGet()
                }
            }
            http.start()
            return server
        }

        fun JsonObject?.string(name: String): String =
            this?.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

        fun JsonObject?.amount(name: String): BigDecimal? =
            this?.get(name)?.takeIf { !it.isJsonNull }?.asString?.toBigDecimalOrNull()

        fun date(text: String?): LocalDate = try {
            LocalDate.parse(text)
        } catch (e: Exception) {
            throw Failure(400, "日期格式不正确")
        }
    }
}
