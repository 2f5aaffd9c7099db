// stubs/server (the app's back-end stand-in): the in-memory data. It is loaded from seed.json at
// start (the file beside this one, or a path given to the server); saves change it in place and
// later reads see the change. Nothing is written back to disk.
package norvano.server

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

class Store(seedText: String) {
    val data: J = parseTree(seedText).asObj() ?: error("seed is not a JSON object")
    val customerCode: String = data.s("customerCode") ?: "demo"
    private var lastId = 10_000

    /** Midnight of the server's start day; seed 'day' offsets count from it. */
    val today: Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** token -> username */
    val sessions = LinkedHashMap<String, String>()
    /** tokens ended by a later sign-in, with the message the app shows */
    val endedSessions = HashMap<String, String>()
    /** uploaded files: id -> {fileName, fileType, fileContext, data, thumb, latitude, longitude, formattedAddress, dateStamp} */
    val files = LinkedHashMap<Int, J>()
    /** every save the app made, newest last: {path, body} (lets a test see what the server received; read while the server adds) */
    val received: MutableList<J> = java.util.concurrent.CopyOnWriteArrayList()

    init {
        // 'day' offsets become dates in ms at 09:00 of that day
        fun walk(v: Any?) {
            when (v) {
                is MutableMap<*, *> -> {
                    val m = v.asObj()!!
                    m.i("day")?.let { m["date"] = dayAt(it) }
                    m.values.forEach(::walk)
                }
                is List<*> -> v.forEach(::walk)
            }
        }
        walk(data)
        products().forEach { p ->
            p.objs("results").forEach { r -> r["resultId"] = nextId(); r["processId"] = nextId() }
            p.objs("notes").forEach { n -> n["id"] = nextId(); n.putIfAbsent("who", "Anna Berg"); n["attachments"] = mutableListOf<Any?>() }
            p["history"] = mutableListOf<Any?>()
        }
        blocks().forEach { b ->
            b.objs("samples").forEach { r -> r["resultId"] = nextId(); r["processId"] = nextId() }
            b.objs("assessments").forEach { a -> a["id"] = nextId(); a["assessedBy"] = "Anna Berg"; a["attachments"] = mutableListOf<Any?>() }
            b.objs("parcels").forEach { p -> // each received parcel came in through an intake
                val w = p.d("weight") ?: 0.0
                p["block"] = b["id"]; p["operationId"] = nextId()
                list("intakes").add(obj("operationId" to p["operationId"], "taskId" to nextId(), "blockId" to b["id"], "bookingId" to p["booking"], "mode" to "normalMode",
                    "state" to "submitted", "gross" to round3(w + 9.5), "tare" to 9.5, "net" to w, "truckRego" to "XQT-${p["id"]}", "date" to p["date"], "attachments" to mutableListOf<Any?>()))
            }
        }
        stock().forEach { s -> s["notes"] = mutableListOf<Any?>(); s["history"] = s.l("history") }
    }

    fun nextId(): Int = ++lastId
    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
    fun dayAt(offset: Int): Long = today + offset * 86_400_000L + 9 * 3_600_000L
    fun now(): Long = System.currentTimeMillis()

    fun list(key: String): MutableList<Any?> = data.l(key).also { data[key] = it }
    fun users() = data.objs("users")
    fun vessels() = data.objs("vessels")
    fun products() = data.objs("products")
    fun blocks() = data.objs("blocks")
    fun bookings() = data.objs("bookings")
    fun workOrders() = data.objs("workOrders")
    fun stock() = data.objs("stock")
    fun metrics() = data.objs("metrics")
    fun tags() = data.objs("tags")
    fun areas() = data.objs("storageAreas")
    fun buildings() = data.objs("buildings")
    fun lookup(type: String): List<J> =
        data.o("lookups")?.entries?.firstOrNull { it.key.equals(type, true) }?.value.asList().mapNotNull { it.asObj() } ?: emptyList()

    fun vessel(id: Int?) = vessels().firstOrNull { it.i("id") == id }
    fun vesselByCode(code: String?) = vessels().firstOrNull { it.s("code").equals(code, true) }
    fun product(id: Int?) = products().firstOrNull { it.i("id") == id }
    fun block(id: Int?) = blocks().firstOrNull { it.i("id") == id }
    fun booking(id: Int?) = bookings().firstOrNull { it.i("id") == id }
    fun workOrder(id: Int?) = workOrders().firstOrNull { it.i("id") == id }
    fun job(id: Int?) = workOrders().flatMap { it.objs("jobs") }.firstOrNull { it.i("id") == id }
    fun stockItem(idOrCode: String?) = stock().firstOrNull { it.s("id") == idOrCode || it.s("code").equals(idOrCode, true) }
    fun metric(id: Int?) = metrics().firstOrNull { it.i("id") == id }
    fun area(id: Int?) = areas().firstOrNull { it.i("id") == id }
    fun building(id: Int?) = buildings().firstOrNull { it.i("id") == id }
    fun user(name: String?) = users().firstOrNull { it.s("username").equals(name, true) }
    fun displayName(u: J?) = u?.let { "${it.s("firstName")} ${it.s("lastName")}" } ?: ""

    /** The vessels a wine batch is in (barrel groups stand for their barrels). */
    fun vesselsOf(productId: Int?) = vessels().filter { it.i("productId") == productId && it.s("type") != "BARREL_GROUP" }
    fun barrelsOf(groupId: Int?) = vessels().filter { it.i("group") == groupId }
    fun volumeOf(productId: Int?) = round3(vesselsOf(productId).sumOf { it.d("volume") ?: 0.0 })

    /** Changes a vessel's volume; an emptied vessel no longer holds the batch, a filled one takes it. */
    fun changeVolume(v: J, delta: Double, productId: Int?) {
        val volume = round3((v.d("volume") ?: 0.0) + delta)
        v["volume"] = volume
        if (volume <= 0.0) { v["volume"] = 0.0; v.remove("productId") }
        else if (v["productId"] == null && productId != null) v["productId"] = productId
    }

    fun dateText(ms: Long?): String = ms?.let { SimpleDateFormat("d MMM yyyy", Locale.US).format(Date(it)) } ?: ""
    fun timeText(ms: Long?): String = ms?.let { SimpleDateFormat("d MMM yyyy HH:mm", Locale.US).format(Date(it)) } ?: ""
    fun isoDay(ms: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ms))

    companion object {
        /** seed.json beside this file (stubs/server), looked up from the working directory. */
        fun defaultSeed(): File = listOf("stubs/server/seed.json", "seed.json", "../stubs/server/seed.json")
            .map(::File).firstOrNull { it.isFile } ?: error("stubs/server/seed.json not found from ${File(".").absolutePath}")
    }
}
