/*
 * Stand-in for the app's backend servers, which can't be had here: the web service on forums.reader-app.example
 * (ws/…: WS and WebService.getUserBooksForDownload), the book files on forums.library-host.example (ws/getFile)
 * and the covers on library-host.example (book-covers/id<shelves_id>.jpg). A JDK HttpsServer on 127.0.0.1:443
 * (plus plain HTTP on :80 for the covers' http:// URL on API <= 24), reached through the JVM settings in pom.xml
 * (standin.jvm: -Djdk.net.hosts.file, the trust store and -Dstandin.keystore, made by build/tls-prep.sh).
 * Each start() loads standin-seed.json; the state lives in memory.
 */
package com.obdelia.reader.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.time.LocalDate
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {
    class User(var user_id: Long = 0, var username: String = "", var password: String = "", var email: String = "",
               var birthday: String = "", var is_author: Int? = null, var banned: Boolean = false,
               var favorite_book_id: Long = 0, var favorite_author_id: Long = 0,
               var reading_goals: MutableMap<String, Int> = HashMap())
    class Author(var author_id: Long = 0, var author_name: String = "")
    class Book(var shelves_id: Long = 0, var book_id: Long = 0, var file_name: String = "", var title: String = "",
               var author_id: Long = 0, var genre_id: Int = 0, var botm: Int = 0, var rating: Double = 0.0,
               var only_over18: Int = 0, var has_image: Int = 0, var versions: List<Int> = listOf(1),
               var hashtags: List<String> = listOf(), var blurb: String = "")
    class Shelf(var user_id: Long = 0, var shelves_id: Long = 0, var shelf: Int = 0, var rating: Int = 0, var sort_order: Int = 0)
    class Seed(var users: MutableList<User> = ArrayList(), var authors: List<Author> = listOf(),
               var genres: Map<String, String> = mapOf(), var books: List<Book> = listOf(), var shelves: MutableList<Shelf> = ArrayList())
    /** What sync was sent for one user and book: pages, the rest of the book's fields, bookmarks and highlights by server_pos. */
    class BookState(val pages: java.util.TreeSet<Int> = java.util.TreeSet(), var progress: JsonObject? = null,
                    val bookmarks: MutableMap<Int, JsonObject> = LinkedHashMap(), val highlights: MutableMap<Int, JsonObject> = LinkedHashMap(),
                    var nextPos: Int = 1)

    /** Messages sent with contactOBC: user_id, type, is_author, text. */
    val messages: MutableList<List<Any?>> = ArrayList()

    /** A test's switch: ws/getFile answers this many milliseconds late (a slow download). */
    @Volatile var fileDelayMs = 0L

    private val gson = Gson()
    private val email = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private var servers: List<HttpServer> = emptyList()
    private var db = Seed()
    private var nextUserId = 1L
    private val states = HashMap<String, BookState>()

    /** Fresh state from the seed each time; tests call it before their class and stop() after it (ports 443 and 80). */
    @JvmStatic @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        db = gson.fromJson(StandInServer::class.java.getResourceAsStream("/standin-seed.json")!!.reader(), Seed::class.java)
        nextUserId = db.users.maxOf { it.user_id } + 1
        states.clear(); messages.clear()
        val ks = System.getProperty("standin.keystore") ?: error("-Dstandin.keystore not set (see pom.xml standin.jvm)")
        val pass = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(ks).use { load(it, pass) } }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, pass) }
        // Robolectric puts Conscrypt first in the provider list, and the JDK's own TLS then fails in its handshake
        // thread; so the server side uses a Conscrypt provider of its own.
        val ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider()).apply { init(kmf.keyManagers, null, null) }
        val local = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        val https = HttpsServer.create(InetSocketAddress(local, 443), 0).apply { httpsConfigurator = HttpsConfigurator(ctx) }
        servers = listOf(https, HttpServer.create(InetSocketAddress(local, 80), 0))
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        for (s in servers) { s.createContext("/", ::handle); s.executor = pool; s.start() }
    }

    @JvmStatic @Synchronized
    fun stop() {
        servers.forEach { it.stop(0) }
        servers = emptyList()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
            val path = ex.requestURI.path
            val f = form(String(ex.requestBody.readAllBytes())) + form(ex.requestURI.rawQuery)
            println("[stand-in] ${ex.requestMethod} $host$path")
            val secure = ex is HttpsExchange
            val cover = Regex("/book-covers/id(\\d+)\\.jpg").matchEntire(path)
            when {
                secure && host == "forums.reader-app.example" && path.startsWith("/ws/") -> {
                    val answer = synchronized(this) { ws(path.removePrefix("/ws/"), f) }
                    if (answer == null) send(ex, 404, "text/plain", "not found".toByteArray())
                    else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
                }
                secure && host == "forums.library-host.example" && path == "/ws/getFile" -> { Thread.sleep(fileDelayMs); synchronized(this) { getFile(ex, f) } }
                host == "library-host.example" && cover != null -> {
                    val b = synchronized(this) { db.books.find { it.shelves_id == cover.groupValues[1].toLong() && it.has_image == 1 } }
                    if (b == null) send(ex, 404, "text/plain", "no cover".toByteArray()) else send(ex, 200, "image/jpeg", cover(b))
                }
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun ok(vararg p: Pair<String, Any?>) = mapOf("error" to false, "status" to 200, *p)
    private fun fail(msg: String, status: Int = 400) = mapOf("error" to true, "status" to status, "msg" to msg)
    private fun key(tag: String) = tag.lowercase().filter { it in 'a'..'z' }
    private fun ids(s: String?) = s.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
    private fun book(sid: Long) = db.books.find { it.shelves_id == sid }
    private fun shelvesOf(u: User) = db.shelves.filter { it.user_id == u.user_id }
    private fun booksOf(u: User) = shelvesOf(u).mapNotNull { book(it.shelves_id) }

    private fun ws(name: String, f: Map<String, String>): Any? {
        when (name) {
            "createUser" -> return createUser(f)
            "loginUser" -> return db.users.find { (it.username.equals(f["username"], true) || it.email.equals(f["username"], true)) && it.password == f["password"] }
                ?.let { ok("msg" to "Welcome back, ${it.username}!", "user" to userJson(it)) } ?: fail("Wrong username or password.")
            "searchHashtags" -> return ok("hashtags" to db.books.flatMap { it.hashtags }.distinct().filter { key(it).startsWith(key(f["search"].orEmpty())) }
                .sorted().take(f["limit"]?.toIntOrNull() ?: 5))
        }
        // A session is the user's id and the key the app's Session keeps (md5 of the username); a stale one gets 401.
        val u = db.users.find { it.user_id == f["user_id"]?.toLongOrNull() } ?: return fail("Your session has expired. Please log in again.", 401)
        if ("user_key" in f && f["user_key"] != md5(u.username)) return fail("Your session has expired. Please log in again.", 401)
        if ("password" in f && f["password"] != u.password) return fail("The password is incorrect.")
        return when (name) {
            "getUserAccountSettingsAndProfile" -> ok("user" to userJson(u))
            "updateUserEmail" -> {
                val e = f["user_email"].orEmpty().trim()
                if (!email.matches(e)) fail("Please enter a valid email address.")
                else if (db.users.any { it !== u && it.email.equals(e, true) }) fail("This email address is already in use.")
                else { u.email = e; ok("msg" to "Your email address has been changed.") }
            }
            "updateUserPassword" -> if (f["new_password"].orEmpty().length < 6) fail("The new password must have at least 6 characters.")
                else { u.password = f["new_password"]!!; ok("msg" to "Your password has been changed.") }
            "getUserBirthdate" -> ok("user_birthday" to u.birthday)
            "updateUserBirthdate" -> {
                val d = runCatching { LocalDate.parse(f["user_birthday"]) }.getOrNull()
                if (d == null || d.isAfter(LocalDate.now())) fail("Please enter a valid birthday.")
                else { u.birthday = d.toString(); ok("msg" to "Your birthday has been saved.") }
            }
            "updateUserReadingGoal" -> {
                val goal = f["reading_goal"]?.toIntOrNull() ?: 0
                val year = f["reading_goal_year"]?.toIntOrNull()?.takeIf { it > 0 } ?: LocalDate.now().year
                if (goal !in 1..1000) fail("The reading goal must be between 1 and 1000 books.")
                else { u.reading_goals[year.toString()] = goal; ok("msg" to "Your reading goal has been saved.") }
            }
            "searchUserShelvesBooks" -> ok("books" to shelvesOf(u).mapNotNull { s -> book(s.shelves_id)?.let { s to it } }
                .filter { it.second.title.contains(f["search"].orEmpty().trim(), true) }.take(f["limit"]?.toIntOrNull() ?: 30)
                .map { (s, b) -> mapOf("book_id" to b.book_id, "has_image" to b.has_image, "rating" to s.rating, "shelf" to s.shelf,
                    "sort_order" to s.sort_order, "title" to b.title, "author" to authorName(b)) })
            "setUserFavoriteBook" -> {
                val id = f["favorite_book_id"]?.toLongOrNull()
                if (booksOf(u).none { it.book_id == id }) fail("This book is not on your shelves.")
                else { u.favorite_book_id = id!!; ok("msg" to "Your favorite book has been saved.") }
            }
            "searchAuthors" -> ok("authors" to db.authors.filter { it.author_name.contains(f["search"].orEmpty().trim(), true) }
                .take(f["limit"]?.toIntOrNull() ?: 30))
            "setUserFavoriteAuthor" -> {
                val id = f["favorite_author_id"]?.toLongOrNull()
                if (db.authors.none { it.author_id == id }) fail("This author is unknown.")
                else { u.favorite_author_id = id!!; ok("msg" to "Your favorite author has been saved.") }
            }
            "deleteUserAccount" -> when (f["step"]) {
                "1" -> ok("banned" to u.banned)
                "2" -> {
                    db.users.remove(u); db.shelves.removeAll { it.user_id == u.user_id }; states.keys.removeAll { it.startsWith("${u.user_id}/") }
                    ok("msg" to "Your account has been deleted.")
                }
                else -> fail("Unknown step.")
            }
            "contactOBC" -> {
                val text = f["message"].orEmpty().trim()
                f["is_author"]?.toIntOrNull()?.let { u.is_author = it }
                if (text.length < 50) fail("Your message is too short.")
                else if (u.is_author == null) ok("ask_if_author" to 1)
                else { messages += listOf(u.user_id, f["type"]?.toIntOrNull(), u.is_author, text); ok("msg" to "Thank you! Your message has been sent.") }
            }
            "getBookInformation" -> book(f["shelves_id"]?.toLongOrNull() ?: 0)?.let { ok("book" to bookJson(it)) }
                ?: fail("This book is no longer available.")
            "getCommunityBooks" -> {
                val genre = f["genre"].orEmpty()
                val tags = f["hashtags"].orEmpty().split(' ').filter { it.isNotEmpty() }
                val list = db.books.filter { b ->
                    when (genre) { "" -> true; "botm" -> b.botm == 1; "unknown" -> b.genre_id == 0; else -> b.genre_id.toString() == genre } &&
                        tags.all { t -> b.hashtags.any { key(it) == key(t) } }
                }
                page(if (f["sort"] == "rating") list.sortedWith(compareByDescending<Book> { it.rating }.thenBy { it.title.lowercase() })
                     else list.sortedBy { it.title.lowercase() }, f)
            }
            "getUserBooks" -> page(booksOf(u).sortedBy { it.title.lowercase() }, f)
            "getUserBooksForDownload" -> ok("books" to booksOf(u).filter { it.shelves_id !in ids(f["exclude"]) }.map { bookJson(it) })
            "syncAndGetUpdatesFromServer" -> sync(u, f["books"])
            else -> null
        }
    }

    private fun createUser(f: Map<String, String>): Any {
        val name = f["username"].orEmpty().trim()
        val mail = f["user_email"].orEmpty().trim()
        return when {
            !name.matches(Regex("[a-zA-Z0-9 \\-+_\\[\\]]{3,20}")) -> fail("The username must have 3 to 20 letters, digits, spaces or -+_[].")
            f["password"].orEmpty().length < 6 -> fail("The password must have at least 6 characters.")
            !email.matches(mail) -> fail("Please enter a valid email address.")
            db.users.any { it.username.equals(name, true) } -> fail("This username is already taken.")
            db.users.any { it.email.equals(mail, true) } -> fail("This email address is already in use.")
            else -> {
                val u = User(nextUserId++, name, f["password"]!!, mail)
                db.users += u
                ok("msg" to "Welcome, $name!", "user_id" to u.user_id.toString(), "user_key" to md5(name))
            }
        }
    }

    private fun userJson(u: User) = mapOf(
        "user_id" to u.user_id.toString(), "username" to u.username, "user_email" to u.email,
        "user_birthday" to u.birthday, "user_key" to md5(u.username), "profile" to mapOf(
            "favorite_book_id" to u.favorite_book_id, "favorite_book" to (db.books.find { it.book_id == u.favorite_book_id }?.title ?: ""),
            "favorite_author_id" to u.favorite_author_id,
            "favorite_author" to (db.authors.find { it.author_id == u.favorite_author_id }?.author_name ?: ""),
            "reading_goal" to (u.reading_goals[LocalDate.now().year.toString()]?.toString() ?: ""),
            "reading_goal_year" to LocalDate.now().year, "number_shelves_books" to shelvesOf(u).size))

    private fun authorName(b: Book) = db.authors.find { it.author_id == b.author_id }?.author_name ?: ""

    private fun bookJson(b: Book, version: Int = b.versions.max()) = mapOf(
        "shelves_id" to b.shelves_id, "file_name" to b.file_name, "title" to b.title, "author" to authorName(b),
        "has_image" to b.has_image, "current_version" to version, "genre_id" to b.genre_id, "genre" to (db.genres["${b.genre_id}"] ?: ""),
        "rating" to b.rating, "rating_html" to "Rated <b>${b.rating.toInt()}</b> out of 5 stars", "only_over18" to b.only_over18,
        "blurb" to b.blurb, "hashtags" to b.hashtags.map { mapOf("hashtag_display" to it, "hashtag" to key(it)) })

    /** Community and cloud lists: the excluded shelves_ids left out, pages of `limit` (1-based) with the total count. */
    private fun page(list: List<Book>, f: Map<String, String>): Any {
        val rest = list.filter { it.shelves_id !in ids(f["exclude"]) }
        val limit = f["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
        val page = (f["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return ok("count" to rest.size, "books" to rest.drop((page - 1) * limit).take(limit).map { bookJson(it) })
    }

    private fun JsonObject.num(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.list(k: String) = (get(k) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()

    private fun sync(u: User, books: String?): Any {
        val newer = ArrayList<Any>(); val missing = ArrayList<Any>(); val out = ArrayList<Any>()
        for (rb in gson.fromJson(books ?: "{}", JsonObject::class.java).list("books")) {
            val sid = rb.num("shelves_id")
            book(sid)?.let { b ->
                val v = rb.num("current_version").toInt()
                if (b.versions.max() > v) newer += bookJson(b) else if (v !in b.versions) missing += bookJson(b, v)
            }
            val st = states.getOrPut(if (rb.has("shelves_id")) "${u.user_id}/$sid" else "${u.user_id}/local${rb.num("local_id")}") { BookState() }
            rb.get("pages")?.takeUnless { it.isJsonNull }?.asString?.split(',')?.mapNotNullTo(st.pages) { it.trim().toIntOrNull() }
            st.progress = rb.deepCopy().apply { remove("bookmarks"); remove("highlights") }
            val marks = rb.get("bookmarks") as? JsonObject ?: JsonObject()
            val known = marks.get("bookmarksServerPos")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                .split(',').mapNotNull { it.trim().toIntOrNull() }.associateWith { 0L }
            val lights = rb.get("highlights") as? JsonObject ?: JsonObject()
            out += mapOf("local_id" to rb.num("local_id"), "shelves_id" to sid, "pages" to st.pages.joinToString(","), "sync" to 1,
                "sync_set_dt" to rb.get("sync_set_dt")?.asLong,
                "bookmarks" to merge(st, st.bookmarks, marks, known, false),
                "highlights" to merge(st, st.highlights, lights, lights.list("activeAndOnServerList").associate { it.num("server_pos").toInt() to it.num("updated_dt") }, true))
        }
        return ok("books_missing_version" to missing, "books_with_new_version_available" to newer, "books_sync" to out)
    }

    /**
     * Applies what the device sent (insert/delete/update, acknowledged as inserted/deleted/updated) and answers what the
     * device lacks: stored items it doesn't know (insert), known ones no longer stored (delete), newer ones (update).
     */
    private fun merge(st: BookState, store: MutableMap<Int, JsonObject>, req: JsonObject, known: Map<Int, Long>, highlights: Boolean): Map<String, Any> {
        val touched = HashSet<Int>()
        fun ack(o: JsonObject, pos: Int) = mapOf("local_id" to o.num("local_id"), "server_pos" to pos).also { touched += pos }
        val inserted = req.list("insert").map { o ->
            val pos = st.nextPos++
            store[pos] = o.deepCopy().apply { remove("local_id"); addProperty("server_pos", pos) }
            ack(o, pos)
        }
        val deleted = req.list("delete").map { o -> store.remove(o.num("server_pos").toInt()); ack(o, o.num("server_pos").toInt()) }
        val updated = req.list("update").map { o ->
            store[o.num("server_pos").toInt()]?.let { s -> for (k in listOf("style", "color", "annotation", "updated_dt")) o.get(k)?.let { s.add(k, it) } }
            ack(o, o.num("server_pos").toInt()) + ("updated_dt" to o.num("updated_dt"))
        }
        val answer = mutableMapOf<String, Any>("inserted" to inserted, "deleted" to deleted,
            "insert" to store.filterKeys { it !in known && it !in touched }.values,
            "delete" to known.keys.filter { it !in store && it !in touched }.map { mapOf("server_pos" to it) })
        if (highlights) {
            answer["updated"] = updated
            answer["update"] = store.filter { (pos, s) -> pos in known && pos !in touched && s.num("updated_dt") > known[pos]!! }.values
        }
        return answer
    }

    /** ws/getFile: the book's latest version as a small EPUB, for the user whose user_skey (and user_key, if sent) match. */
    private fun getFile(ex: HttpExchange, f: Map<String, String>) {
        val u = db.users.find { it.user_id == f["user_id"]?.toLongOrNull() }
        val b = book(f["shelves_id"]?.toLongOrNull() ?: 0)
        when {
            u == null || f["user_skey"] != md5("K${u.user_id}E${f["shelves_id"]}Y") -> send(ex, 403, "text/plain", "forbidden".toByteArray())
            !f["user_key"].isNullOrEmpty() && f["user_key"] != md5(u.username) -> send(ex, 401, "text/plain", "session expired".toByteArray())
            b == null -> send(ex, 404, "text/plain", "no such book".toByteArray())
            else -> {
                ex.responseHeaders.set("Content-Disposition", "attachment; filename=\"${b.file_name}\"")
                send(ex, 200, "application/epub+zip", epub(b))
            }
        }
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun epub(b: Book): ByteArray {
        val v = b.versions.max()
        val title = esc(b.title); val author = esc(authorName(b))
        val chapters = listOf(
            "About this book" to listOf(b.blurb, "${b.title} by ${authorName(b)}."),
            "The story begins" to listOf(b.blurb, "Genre: ${db.genres["${b.genre_id}"] ?: "unknown"}.", b.hashtags.joinToString(" ") { "#$it" }),
            "Afterword" to listOf("This is version $v of ${b.title}.", "Thank you for reading."))
        fun page(h: String, body: String) = """<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><head><title>${esc(h)}</title></head><body>$body</body></html>"""
        val files = linkedMapOf(
            "META-INF/container.xml" to """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""".toByteArray(),
            "OEBPS/content.opf" to """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
<dc:identifier id="uid">urn:obc:book:${b.shelves_id}</dc:identifier><dc:title>$title</dc:title><dc:creator>$author</dc:creator><dc:language>en</dc:language>
<meta property="dcterms:modified">2024-01-01T00:00:00Z</meta><meta name="cover" content="cover"/></metadata><manifest>
<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/><item id="cover" href="cover.jpg" media-type="image/jpeg" properties="cover-image"/>
${chapters.indices.joinToString("\n") { """<item id="ch${it + 1}" href="ch${it + 1}.xhtml" media-type="application/xhtml+xml"/>""" }}
</manifest><spine>${chapters.indices.joinToString("") { """<itemref idref="ch${it + 1}"/>""" }}</spine></package>""".toByteArray(),
            "OEBPS/nav.xhtml" to page("Contents", """<nav epub:type="toc"><h1>Contents</h1><ol>${chapters.withIndex().joinToString("") { (i, c) -> """<li><a href="ch${i + 1}.xhtml">${esc(c.first)}</a></li>""" }}</ol></nav>""").toByteArray(),
            "OEBPS/cover.jpg" to cover(b))
        chapters.forEachIndexed { i, (h, ps) -> files["OEBPS/ch${i + 1}.xhtml"] = page(h, "<h1>${esc(h)}</h1>" + ps.joinToString("") { "<p>${esc(it)}</p>" }).toByteArray() }
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { z ->
            val mime = "application/epub+zip".toByteArray()
            z.putNextEntry(ZipEntry("mimetype").apply { method = ZipEntry.STORED; size = mime.size.toLong(); crc = CRC32().apply { update(mime) }.value })
            z.write(mime)
            for ((name, data) in files) { z.putNextEntry(ZipEntry(name)); z.write(data) }
        }
        return bytes.toByteArray()
    }

    /** A plain placeholder cover: the book's own colour with a lighter band where a title would go. */
    private fun cover(b: Book): ByteArray {
        val img = BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        val c = Color.getHSBColor((b.title.hashCode() and 0xffff) / 65535f, 0.5f, 0.6f)
        g.color = c; g.fillRect(0, 0, 200, 300)
        g.color = c.brighter().brighter(); g.fillRect(20, 60, 160, 60)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }
}
