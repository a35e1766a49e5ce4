// Stand-in for the app's backend (Constants.Network.URL), which cannot be had here: a small HTTP
// server on 127.0.0.1 answering only the endpoints of network/ApiService.kt, with real logic over
// stubs/server/seed.json. Built with the tests, not into the app. No SMS gateway: codes are
// printed to this server's log. Its Firestore part (member documents, messages it sends) goes to
// the Firestore stand-in of its process.
package backend

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.random.Random

/** A member as stored in seed.json; the no-arg constructor lets Gson keep these defaults. */
class Member {
    var member_id = 0; var mobile = ""; var password = ""; var nickname = ""; var gender = 1; var level = 0
    var birthday = ""; var height = 0; var residence = 0; var education = 0; var constellation = 0
    var job = ""; var email = ""; var introduction = ""; var photos = mutableListOf<Int>()
    var create_time = ""; var vip_from = ""; var vip_until = ""; var last_login_time = ""
}

private class ApiError(val code: Int, msg: String) : Exception(msg)

private fun fail(msg: String): Nothing = throw ApiError(1001, msg)
private fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.i(k: String): Int? = s(k)?.toDoubleOrNull()?.toInt()
private fun JsonObject.ints(k: String): List<Int> = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt } ?: emptyList()
private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

class BackendServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {
    val port: Int get() = http.address.port
    val apiUrl: String get() = "http://127.0.0.1:$port/api/"
    private val base get() = "http://127.0.0.1:$port"
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val codes = ConcurrentHashMap<String, String>()
    val smsCodes: Map<String, String> get() = codes
    /** Every API request received (endpoint, body), oldest first, for tests. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<Pair<String, JsonObject>>()

    lateinit var config: JsonObject // tests may change it before the app fetches it
    private lateinit var ads: JsonArray
    private lateinit var identification: JsonArray
    private lateinit var pages: JsonObject
    private lateinit var activities: Map<String, List<JsonObject>>
    private lateinit var members: MutableList<Member>
    private val favorites = LinkedHashSet<Pair<Int, Int>>() // (who, whom), oldest first
    private val blocks = LinkedHashSet<Pair<Int, Int>>()
    private val watches = LinkedHashMap<Pair<Int, Int>, String>() // (viewer, viewed) -> time, oldest first
    private val tokens = HashMap<String, Int>()
    private val verified = HashSet<String>()
    private val uploads = HashMap<String, ByteArray>() // "id/slot" -> image bytes
    private val photoVersion = HashMap<String, Int>()
    private val reports = mutableListOf<Triple<Int, Int, Int>>()
    private val signUps = HashSet<Pair<Int, Int>>()
    private lateinit var iconZip: ByteArray

    companion object {
        fun start(port: Int = 0): BackendServer {
            System.setProperty("java.awt.headless", "true")
            val pool = Executors.newCachedThreadPool()
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            http.executor = pool
            val server = BackendServer(http, pool)
            http.createContext("/") { ex -> server.serve(ex) }
            server.load() // the port is bound at create(), so URLs can name it before start
            http.start()
            return server
        }
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun load() {
        val text = File(System.getProperty("user.dir"), "stubs/server/seed.json").readText().replace("{base}", base)
        val seed = JsonParser.parseString(text).asJsonObject
        config = seed.getAsJsonObject("config")
        ads = seed.getAsJsonArray("ads")
        identification = seed.getAsJsonArray("identification")
        pages = seed.getAsJsonObject("pages")
        activities = seed.getAsJsonObject("activities").entrySet().associate { (k, v) -> k to v.asJsonArray.map { it.asJsonObject } }
        members = gson.fromJson(seed.get("members"), Array<Member>::class.java).toMutableList()
        seed.getAsJsonArray("favorites").forEach { favorites += it.asJsonArray.let { p -> p[0].asInt to p[1].asInt } }
        seed.getAsJsonArray("blocks").forEach { blocks += it.asJsonArray.let { p -> p[0].asInt to p[1].asInt } }
        seed.getAsJsonArray("watches").map { it.asJsonArray }.sortedBy { it[2].asString }
            .forEach { watches[it[0].asInt to it[1].asInt] = it[2].asString }
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("icon/")); zip.closeEntry()
            (config.getAsJsonArray("home_menu") + config.getAsJsonArray("side_menu"))
                .mapNotNull { it.asJsonObject.s("image") }.distinct().forEach { name ->
                    zip.putNextEntry(ZipEntry("icon/$name")); zip.write(png(name)); zip.closeEntry()
                }
        }
        iconZip = out.toByteArray()
    }

    private fun serve(ex: HttpExchange) {
        try {
            // The raw form keeps a leading "//" (URI.path would read "//api/..." as a host).
            val path = java.net.URLDecoder.decode(ex.requestURI.toString().substringBefore('?'), "UTF-8")
            println("[backend] ${ex.requestMethod} $path")
            if (ex.requestMethod == "POST" && path.contains("/api/")) {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrElse { JsonObject() }
                requests += path.substringAfter("/api/").trim('/') to json
                val reply: Any? = try {
                    synchronized(this) { api(path.substringAfter("/api/").trim('/'), json, ex.requestHeaders.getFirst("token_info")) }
                } catch (e: ApiError) {
                    mapOf("code" to e.code, "message" to e.message)
                }
                if (reply == null) send(ex, 404, "text/plain", "no such endpoint".toByteArray())
                else send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
                return
            }
            val parts = path.trim('/').split('/')
            val (type, bytes) = synchronized(this) {
                when {
                    parts[0] == "img" && parts.size == 2 -> "image/png" to png(parts[1])
                    parts[0] == "photo" && parts.size == 3 -> {
                        val key = "${parts[1]}/${parts[2].substringBefore('.')}"
                        val m = members.find { it.member_id.toString() == parts[1] }
                        if (m == null || parts[2].substringBefore('.').toIntOrNull() !in m.photos) null to null
                        else "image/png" to (uploads[key] ?: png("$key ${m.nickname}"))
                    }
                    path.endsWith("/files/icon.zip") -> "application/zip" to iconZip
                    parts[0] == "page" && parts.size == 2 -> pages.s(parts[1].removeSuffix(".html"))
                        ?.let { "text/html; charset=utf-8" to "<html><body>$it</body></html>".toByteArray() } ?: (null to null)
                    else -> null to null
                }
            }
            if (bytes == null) send(ex, 404, "text/plain", "not found".toByteArray()) else send(ex, 200, type!!, bytes)
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A solid-colour PNG whose hue comes from the name, so different names look different. */
    private fun png(name: String): ByteArray {
        val img = BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xffff) / 65536f, 0.55f, 0.9f))
        g.fillRect(0, 0, 160, 160)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun ok(data: Any? = null, message: String = "OK"): Map<String, Any?> =
        if (data == null) mapOf("code" to 1000, "message" to message) else mapOf("code" to 1000, "message" to message, "data" to data)

    private fun member(id: Int?) = members.find { it.member_id == id } ?: fail("No such member")

    private fun age(m: Member): Int = runCatching {
        val (y, mo, d) = m.birthday.split('/', '-').map { it.trim().toInt() }
        Period.between(LocalDate.of(y, mo, d), LocalDate.now()).years
    }.getOrDefault(0)

    private fun photoUrls(m: Member) = m.photos.sorted().map { slot ->
        val v = photoVersion["${m.member_id}/$slot"] ?: 0
        "$base/photo/${m.member_id}/$slot.png" + if (v > 0) "?v=$v" else ""
    }

    private fun beFavorite(m: Member) = favorites.count { it.second == m.member_id }
    private fun beWatched(m: Member) = watches.keys.count { it.second == m.member_id }

    /** MemberData: favorite_also tells whether that member has me among their favourites. */
    private fun card(m: Member, me: Member) = mapOf(
        "member_id" to m.member_id, "nickname" to m.nickname, "age" to age(m), "residence" to m.residence,
        "constellation" to m.constellation, "education" to m.education, "job" to m.job, "level" to m.level,
        "image" to (photoUrls(m).firstOrNull() ?: ""), "favorite_also" to ((m.member_id to me.member_id) in favorites),
        "introduction" to m.introduction, "ageStr" to "", "residenceStr" to "", "constellationStr" to "", "educationStr" to "")

    private fun <T> paged(list: List<T>, b: JsonObject): Pair<Int, List<T>> {
        val max = (b.i("max_record") ?: 10).coerceAtLeast(1)
        val page = (b.i("page") ?: 1).coerceAtLeast(1)
        return (list.size + max - 1) / max to list.drop((page - 1) * max).take(max)
    }

    private fun memberList(list: List<Member>, b: JsonObject, me: Member): Map<String, Any?> {
        val (pages, items) = paged(list, b)
        return ok(mapOf("total_pages" to pages, "member_list" to items.map { card(it, me) }))
    }

    /** Members a list may show me: not staff, not myself, not someone I have blocked. */
    private fun listable(me: Member) =
        members.filter { it.level != 99 && it.member_id != me.member_id && (me.member_id to it.member_id) !in blocks }

    private fun unread(path: String, checked: String?): Boolean =
        activities[path]?.mapNotNull { it.s("created") }?.maxOrNull()?.let { checked.isNullOrEmpty() || it > checked } ?: false

    /** The member's Firestore document, which the app's online state updates; made once. */
    private fun memberDoc(m: Member) {
        val doc = FirebaseFirestore.getInstance().collection("fir_col_members").document("${m.member_id}")
        if (!doc.get().result.exists()) doc.set(mapOf("online" to 0))
    }

    /** Writes [text] from [from] to [to] into their chat, as the app's own chat writes a message. */
    private fun deliver(from: Member, to: Member, text: String, type: Int) {
        val db = FirebaseFirestore.getInstance()
        val (low, high) = listOf(from.member_id, to.member_id).sorted()
        val doc = db.collection("fir_col_channels").document("$low-$high").collection("messages").document()
        val time = FieldValue.serverTimestamp()
        doc.set(mapOf("create" to time, "del" to false, "document_id" to doc.id, "from" to from.member_id, "from_nickname" to "",
            "msg" to text, "read" to false, "to" to to.member_id, "to_nickname" to "", "type" to type))
        for ((owner, other) in listOf(from to to, to to from)) {
            db.collection("fir_col_members").document("${owner.member_id}").collection("history").document("${other.member_id}")
                .set(mapOf("update" to time, "msg" to text, "new" to if (owner === from) 0 else 1, "nickname" to other.nickname,
                    "mem_id" to other.member_id, "type" to type, "photo" to (photoUrls(other).firstOrNull() ?: ""), "level" to other.level))
        }
    }

    private fun login(m: Member, token: String, b: JsonObject): Map<String, Any?> {
        m.last_login_time = now()
        memberDoc(m)
        val sex = config.getAsJsonArray("gender").map { it.asJsonObject }.find { it.i("gender_id") == m.gender }?.s("title") ?: ""
        return ok(mapOf("token" to token, "member_id" to m.member_id, "setting_msg" to "", "sex" to m.gender, "sex_msg" to sex,
            "activity" to unread("activity", b.s("activity_check_time")),
            "friendship" to unread("friendship", b.s("friendship_check_time")),
            "share" to unread("happinesSharing", b.s("share_check_time")),
            "project" to unread("recruitFriends", b.s("project_check_time")),
            "recommend" to unread("qualityRecommendation", b.s("recommend_check_time"))))
    }

    /** Stores a Base64 image (Android's line-wrapped form too) as photo [slot] of [m]. */
    private fun upload(m: Member, slot: Int, data: String) {
        val key = "${m.member_id}/$slot"
        uploads[key] = runCatching { Base64.getMimeDecoder().decode(data.substringAfter("base64,")) }
            .getOrElse { fail("Photo $slot is not a valid image") }
        photoVersion[key] = (photoVersion[key] ?: 0) + 1
        if (slot !in m.photos) m.photos.add(slot)
    }

    private fun api(ep: String, b: JsonObject, token: String?): Any? {
        when (ep) {
            "initial/initialConfig" -> return ok(config)
            "initial/getAdList" -> return ok(ads.sortedBy { it.asJsonObject.i("sort") })
            "initial/login" -> {
                val m = members.find { it.mobile == b.s("mobile") && it.password == b.s("password") }
                    ?: fail("Wrong mobile number or password")
                val t = java.util.UUID.randomUUID().toString().replace("-", "")
                tokens[t] = m.member_id
                return login(m, t, b)
            }
            "system/sendSms" -> {
                val mobile = b.s("mobile")?.trim().takeUnless { it.isNullOrEmpty() } ?: fail("Please enter a mobile number")
                if (members.any { it.mobile == mobile }) fail("This mobile number is already registered")
                val code = (1..Random.nextInt(4, 7)).joinToString("") { Random.nextInt(10).toString() }
                codes[mobile] = code
                println("[backend] SMS to $mobile: verification code $code")
                return ok(message = "The verification code has been sent")
            }
            "system/verifySms" -> {
                val mobile = b.s("mobile") ?: ""
                if (codes[mobile] == null || codes[mobile] != b.s("verify_code")?.trim()) fail("Wrong verification code")
                verified += mobile
                return ok(message = "Mobile number verified")
            }
            "system/registerMember" -> {
                val mobile = b.s("mobile") ?: ""
                if (members.any { it.mobile == mobile }) fail("This mobile number is already registered")
                if (mobile !in verified) fail("Please verify your mobile number first")
                if (b.s("password").isNullOrEmpty() || b.s("nickname").isNullOrBlank()) fail("Password and nickname are required")
                if (b.s("image_1").isNullOrEmpty()) fail("Please add a photo")
                val m = Member().apply {
                    member_id = (members.maxOfOrNull { it.member_id } ?: 0) + 1
                    this.mobile = mobile; password = b.s("password")!!; nickname = b.s("nickname")!!
                    gender = b.i("gender") ?: 1; birthday = b.s("birthday") ?: ""; job = b.s("job") ?: ""
                    email = b.s("email") ?: ""; height = b.i("height") ?: 0; residence = b.i("residence") ?: 0
                    education = b.i("education") ?: 0; constellation = b.i("constellation") ?: 0
                    introduction = b.s("introduction") ?: ""; level = 0; create_time = now()
                }
                (1..3).forEach { slot -> b.s("image_$slot")?.takeIf { it.isNotEmpty() }?.let { upload(m, slot, it) } }
                members += m
                memberDoc(m)
                verified -= mobile
                return ok(message = "Registration complete")
            }
        }
        if (!Regex("member/\\w+|relate/\\w+|talk/report|other/\\w+|action/.+").matches(ep)) return null
        val me = token?.let { tokens[it] }?.let { id -> members.find { it.member_id == id } }
            ?: throw ApiError(4010, "Your session has expired, please log in again")
        val id = me.member_id
        return when (ep) {
            "member/login" -> login(me, token, b)
            "member/boys" -> memberList(listable(me).filter { it.gender == 1 }, b, me)
            "member/girls" -> memberList(listable(me).filter { it.gender == 2 }, b, me)
            "member/popular" ->
                memberList(listable(me).sortedWith(compareByDescending<Member> { beFavorite(it) }.thenByDescending { beWatched(it) }), b, me)
            "member/newFriends" -> memberList(listable(me).sortedByDescending { it.create_time }, b, me)
            "member/quickSearch" -> {
                val (minA, maxA, minH, maxH) = listOf("min_age", "max_age", "min_height", "max_height").map { b.i(it) ?: 0 }
                val (con, edu, res) = listOf("constellation", "education", "residence").map { b.ints(it) }
                memberList(listable(me).filter {
                    val a = age(it)
                    (minA == 0 || a >= minA) && (maxA == 0 || a <= maxA) && (minH == 0 || it.height >= minH) &&
                        (maxH == 0 || it.height <= maxH) && (con.isEmpty() || it.constellation in con) &&
                        (edu.isEmpty() || it.education in edu) && (res.isEmpty() || it.residence in res)
                }, b, me)
            }
            "member/memberDetail" -> {
                val m = member(b.i("member_id"))
                if (m.member_id != id) { watches.remove(id to m.member_id); watches[id to m.member_id] = now() }
                ok(mapOf("member_id" to m.member_id, "gender" to m.gender, "age" to age(m), "be_favorite" to beFavorite(m),
                    "be_watched" to beWatched(m), "is_favorite" to ((id to m.member_id) in favorites),
                    "is_block" to ((id to m.member_id) in blocks), "level" to m.level, "photos" to photoUrls(m),
                    "nickname" to m.nickname, "residence" to m.residence, "constellation" to m.constellation,
                    "education" to m.education, "height" to m.height, "job" to m.job, "introduction" to m.introduction))
            }
            "member/watchMe" -> {
                val list = watches.keys.filter { it.second == id }.reversed().map { member(it.first) }
                val (pages, items) = paged(list, b)
                ok(mapOf("be_watched" to list.size, "total_pages" to pages, "member_list" to items.map { card(it, me) }))
            }
            "relate/editFavorite", "relate/editBlock" -> {
                val m = member(b.i("member_id"))
                if (m.member_id == id) fail("You cannot do that to yourself")
                val set = if (ep.endsWith("Favorite")) favorites else blocks
                val what = if (set === favorites) "favourites" else "hidden list"
                when (b.i("method")) {
                    0 -> { set += id to m.member_id; ok(message = "${m.nickname} was added to your $what") }
                    1 -> { set -= id to m.member_id; ok(message = "${m.nickname} was removed from your $what") }
                    else -> fail("Unknown method")
                }
            }
            "relate/myFavorite" -> {
                val list = favorites.filter { it.first == id }.reversed().map { member(it.second) }
                val (pages, items) = paged(list, b)
                ok(mapOf("total_pages" to pages, "total_favorite" to list.size,
                    "total_favorite_also" to list.count { (it.member_id to id) in favorites }, "member_list" to items.map { card(it, me) }))
            }
            "relate/myBlock" -> memberList(blocks.filter { it.first == id }.reversed().map { member(it.second) }, b, me)
            "member/previewMydata" -> ok(mapOf("nickname" to me.nickname, "first" to "", "last" to "", "gender" to me.gender,
                "residence" to me.residence, "education" to me.education, "constellation" to me.constellation, "email" to me.email,
                "birthday" to me.birthday, "height" to me.height, "job" to me.job, "introduction" to me.introduction,
                "photos" to photoUrls(me), "age" to age(me), "be_favorite" to beFavorite(me), "be_watched" to beWatched(me), "level" to me.level))
            "member/updateMember" -> {
                if (b.s("nickname")?.isBlank() == true) fail("Nickname is required")
                me.apply {
                    nickname = b.s("nickname") ?: nickname; gender = b.i("gender") ?: gender; birthday = b.s("birthday") ?: birthday
                    height = b.i("height") ?: height; residence = b.i("residence") ?: residence; education = b.i("education") ?: education
                    constellation = b.i("constellation") ?: constellation; job = b.s("job") ?: job; email = b.s("email") ?: email
                    introduction = b.s("introduction") ?: introduction
                }
                for (slot in 1..3) {
                    if (b.s("is_delete_image_$slot") == "true") { me.photos.remove(slot); uploads.remove("$id/$slot") }
                    b.s("image_$slot")?.takeIf { it.isNotEmpty() }?.let { upload(me, slot, it) }
                }
                ok(message = "Your profile has been updated")
            }
            "member/updatePassword" -> {
                val pwd = b.s("new_password") ?: ""
                if (pwd.isEmpty()) fail("Please enter a new password")
                if (pwd != b.s("confirm_password")) fail("The two passwords do not match")
                me.password = pwd
                ok(message = "Your password has been changed")
            }
            "member/getMyMemberShip" -> ok(mapOf("account" to me.mobile, "create_time" to me.create_time,
                "authenticate_time" to me.vip_from, "last_login_time" to me.last_login_time, "expire_time" to me.vip_until,
                "photos" to photoUrls(me)))
            "talk/report" -> {
                val m = member(b.i("member_id"))
                val reason = b.i("method") ?: 0
                if (reason !in 0..3) fail("Please choose a reason")
                reports += Triple(id, m.member_id, reason)
                ok(message = "Thank you, we will look into ${m.nickname}'s account")
            }
            "other/sendMessage" -> {
                val m = member(b.i("member_id"))
                val text = b.s("message") ?: ""
                if (text.isBlank()) fail("The message is empty")
                deliver(me, m, text, b.i("type") ?: 2)
                ok(message = "Your message has been sent to ${m.nickname}")
            }
            "relate/signUp" -> {
                val pid = b.i("project_id")
                val item = activities.values.flatten().find { it.i("project_id") == pid } ?: fail("No such event")
                if (!signUps.add(id to pid!!)) fail("You have already signed up for \"${item.s("title")}\"")
                ok(message = "You have signed up for \"${item.s("title")}\"")
            }
            "other/service" -> ok(mapOf("service_list" to members.filter { it.level == 99 }.map {
                mapOf("member_id" to it.member_id, "nickname" to it.nickname, "age" to age(it), "residence" to it.residence,
                    "constellation" to it.constellation, "education" to it.education, "job" to it.job,
                    "image" to (photoUrls(it).firstOrNull() ?: ""), "introduction" to it.introduction)
            }))
            "other/identification" -> ok(mapOf("identification_list" to identification.sortedBy { it.asJsonObject.i("sort") }))
            "other/logOut" -> { tokens.remove(token); ok(message = "You have logged out") }
            else -> if (ep.startsWith("action/")) {
                val list = activities[ep.removePrefix("action/")] ?: fail("No such category")
                ok(mapOf("list" to list.sortedBy { it.i("sort") }.map { o -> o.deepCopy().also { it.remove("created") } }))
            } else null
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println(server.apiUrl)
    Thread.currentThread().join()
}
