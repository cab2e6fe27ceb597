// Stand-in for the school portal's server and the store page, which can't be had here: an HTTPS
// server on 127.0.0.1:443 that answers the app's fixed host names (stubs/hosts) from its own data
// file, stubs/portal/portal.json. No SMS can be sent here: each OTP goes into the outbox, and is
// printed, for a test or a person to read.
package portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object Portal {

    class Sms(val number: String, val text: String)

    private const val MAX_DEVICES = 5
    private val random = SecureRandom()
    private var server: HttpsServer? = null
    private var schools = JSONArray()
    // "<base_url>/<userid>" to the signed-in devices, each device token to its session key
    private val sessions = HashMap<String, LinkedHashMap<String, String>>()
    private val otps = HashMap<String, String>()
    private val verified = HashSet<String>()

    val outbox = CopyOnWriteArrayList<Sms>()
    // Each request's form, with its host and path under "host" and "path"
    val received = CopyOnWriteArrayList<Map<String, String>>()
    var latestVersion = ""
    // While set, every request is answered with a server error.
    var failing = false
    // While set, every request is answered with a web page in place of its JSON.
    var errorPage = false

    // Starts the server once per class loader and sets its data back to the data file's.
    @Synchronized
    fun start() {
        val data = JSONObject(File("stubs/portal/portal.json").readText())
        schools = data.getJSONArray("schools")
        latestVersion = data.getString("latestVersion")
        sessions.clear(); otps.clear(); verified.clear(); outbox.clear(); received.clear()
        failing = false
        errorPage = false
        if (server != null) return

        val password = "portal".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("portal.keystore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { handle(it) }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").substringBefore(':')
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&')
            .filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (status, type, body) = synchronized(this) {
            received.add(form + mapOf("host" to host, "path" to exchange.requestURI.path))
            if (failing) json(JSONObject().put("error", "server error"), 500)
            else if (errorPage) Triple(200, "text/html", "<html><body>Service unavailable</body></html>".toByteArray())
            else answer(host, exchange.requestURI.path, form)
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun json(value: JSONObject, status: Int = 200) = Triple(status, "application/json", value.toString().toByteArray())

    private fun answer(host: String, path: String, form: Map<String, String>): Triple<Int, String, ByteArray> {
        if (path.startsWith("/uploads/")) {
            return Triple(200, "image/png", File("stubs/portal/school.png").readBytes())
        }
        if (host == "play.google.com") {
            // The store page's seventh "htlgb" element holds the current version.
            val html = (1..6).joinToString("") { "<div class=\"htlgb\">detail $it</div>" } +
                    "<div class=\"htlgb\">$latestVersion</div>"
            return Triple(200, "text/html", "<html><body>$html</body></html>".toByteArray())
        }
        if (host == "portal.example" && path == "/webview/select_school") {
            val list = schools.objects().map { JSONObject(it.toString()).apply { remove("users") } }
            return json(JSONObject().put("schools", JSONArray(list)))
        }
        val base = host.removeSuffix(".campus-portal.example")
        val school = schools.objects().firstOrNull { host.endsWith(".campus-portal.example") && it.getString("base_url") == base }
            ?: return json(JSONObject().put("error", "unknown host"), 404)
        val users = school.getJSONArray("users")
        fun user(name: String?) = users.objects().firstOrNull { it.getString("userid") == name }

        return when (path) {
            "/webview/login" -> json(login(base, user(form["userid"]), form))
            "/webview/logout" -> {
                val devices = sessions["$base/${form["userid"]}"]
                val device = devices?.entries?.firstOrNull { it.value == form["key"] }?.key
                if (device == null || user(form["userid"])?.getString("usertype") != form["usertype"]) {
                    json(JSONObject().put("error", "unknown session"), 401)
                } else {
                    devices.remove(device)
                    json(JSONObject().put("msg", "logged out"))
                }
            }
            "/webview/genrate_otp" -> json(otp(base, user(form["user_name"]), form))
            else -> json(JSONObject().put("error", "not found"), 404)
        }
    }

    private fun login(base: String, user: JSONObject?, form: Map<String, String>): JSONObject {
        if (user == null || user.getString("password") != form["password"]) {
            return JSONObject().put("error", "Invalid username or password")
        }
        val devices = sessions.getOrPut("$base/${user.getString("userid")}") { LinkedHashMap() }
        val device = form["fcm"] ?: ""
        if (device !in devices && devices.size >= MAX_DEVICES) {
            return JSONObject().put("error", "No Space")
        }
        val key = UUID.randomUUID().toString().replace("-", "")
        devices[device] = key
        return JSONObject().put("error", "").put("usertype", user.getString("usertype"))
            .put("userid", user.getString("userid")).put("key", key)
    }

    private fun otp(base: String, user: JSONObject?, form: Map<String, String>): JSONObject {
        if (user == null) return JSONObject().put("msg", "")
        val name = "$base/${user.getString("userid")}"
        return when (form["data_status"]) {
            // "chk_parent" 1 only lists the contacts; else the OTP goes to the one flagged, or the user's own.
            "insert" -> when {
                form["chk_parent"] != "1" -> {
                    val number = user.getString(if (form["mother"] == "1") "mother" else if (form["father"] == "1") "father" else "mobile")
                    send(name, number)
                    JSONObject().put("msg", number)
                }
                user.has("mother") && user.has("father") ->
                    JSONObject().put("msg", "parent").put("mother", user.getString("mother"))
                        .put("father", user.getString("father"))
                else -> JSONObject().put("msg", user.getString("mobile"))
            }
            "resend_otp" -> {
                send(name, form["mob_num"] ?: "")
                JSONObject().put("msg", "sent")
            }
            "check_otp" -> {
                if (otps[name] == form["user_otp"]) {
                    verified.add(name)
                    JSONObject().put("msg", "success")
                } else {
                    JSONObject().put("msg", "wrong otp")
                }
            }
            "password_update" -> {
                if (verified.remove(name)) {
                    user.put("password", form["pswd"])
                    JSONObject().put("status", "success")
                } else {
                    JSONObject().put("status", "failed")
                }
            }
            else -> JSONObject().put("msg", "")
        }
    }

    // A new OTP replaces the last one; only the latest is accepted.
    private fun send(name: String, number: String) {
        val code = String.format("%04d", random.nextInt(10000))
        otps[name] = code
        verified.remove(name)
        val sms = Sms(number, "Your one time password is $code")
        outbox.add(sms)
        println("SMS to ${sms.number}: ${sms.text}")
    }
}
