// Stand-in for the operator's server (its config file and api.php), which can't be had here: on
// 127.0.0.1 at a free port, it keeps users, sessions and wallets in memory and does the work itself.
package com.zalrolin.sattaratan.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONObject

class OperatorServer(appVersion: String = "1.0") {
    private val reward = 10
    private class User(val mobile: String, val username: String, val password: String) {
        var wallet = 0
        var claimDay = -1L
    }

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, User>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/"
    val configUrl = baseUrl + "config.json"

    init {
        val config = JSONObject().put("baseUrl", baseUrl).put("whatsappLink", "https://wa.me/910000000000")
            .put("telegramLink", "https://t.me/satta_ratan").put("appVersion", appVersion).put("downloadUrl", baseUrl + "app.apk")
        server.createContext("/config.json") { respond(it, config) }
        server.createContext("/api.php") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val sessionId = exchange.requestHeaders.getFirst("Cookie")?.substringAfter("PHPSESSID=")?.substringBefore(";")
            respond(exchange, synchronized(this) { handle(form, sessionId) })
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun ok() = JSONObject().put("status", "success")
    private fun error(message: String) = JSONObject().put("status", "error").put("message", message)
    private fun today() = System.currentTimeMillis() / 86_400_000

    private fun handle(form: Map<String, String>, sessionId: String?): JSONObject {
        val user = sessions[sessionId]
        return when (form["action"]) {
            "signup" -> when {
                listOf("full_name", "mobile", "username", "email", "password").any { form[it].isNullOrBlank() } -> error("All fields are required.")
                !form["mobile"]!!.matches(Regex("\\d{10}")) -> error("Mobile number must be 10 digits.")
                users.any { it.username == form["username"] || it.mobile == form["mobile"] } -> error("Username or mobile already taken.")
                else -> ok().also { users += User(form["mobile"]!!, form["username"]!!, form["password"]!!) }
            }
            "login" -> users.find { form["identifier"] in listOf(it.mobile, it.username) && it.password == form["password"] }?.let {
                val id = UUID.randomUUID().toString().also { id -> sessions[id] = it }
                ok().put("session_name", "PHPSESSID").put("session_id", id).put("wallet_amount", it.wallet).put("role", "user")
            } ?: error("Wrong mobile/username or password.")
            "logout" -> ok().also { sessions.remove(sessionId) }
            "user_info" -> user?.let { ok().put("wallet_amount", it.wallet).put("role", "user") }
            "daily_coin_status" -> user?.let {
                ok().put("claimed_today", it.claimDay == today()).put("claimed_amount", if (it.claimDay == today()) reward else 0)
                    .put("reward_amount", reward).put("next_reset_epoch", (today() + 1) * 86_400)
            }
            "claim_daily_coin" -> user?.let {
                if (it.claimDay == today()) return error("Daily coin already claimed today.")
                it.claimDay = today()
                it.wallet += reward
                ok().put("added", reward).put("wallet_amount", it.wallet).put("message", "Daily coin claimed.")
            }
            else -> error("Unknown action.")
        } ?: error("Please login first.")
    }

    private fun respond(exchange: HttpExchange, json: JSONObject) {
        val body = json.toString().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
