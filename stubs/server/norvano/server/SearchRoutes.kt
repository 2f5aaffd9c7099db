// stubs/server (the app's back-end stand-in): searches and lookups — search/list (live-search
// fields and pickers), quicksearch/list (global search), metrics/list and dyna/areas/list, each
// filtered by what the app sends and paged with server-supplied next/prev links.
package norvano.server

import java.net.URLEncoder

/** One candidate of a search: what it is called and the object the app reads. */
private class Hit(val text: String, val code: String?, val item: J)

fun NorvanoServer.searchRoutes() {
    get("search/list") { c -> page(c, "search/list", "simpleSearchResults", searchHits(c, c.q("type") ?: "")) }
    get("quicksearch/list") { c ->
        val types = (c.q("typeList") ?: "Wine,Vessel").split(',').map { it.trim().lowercase() }
        val hits = types.flatMap { quickHits(it) }
        page(c, "quicksearch/list", "quickSearchResults", hits).also { it["nextUrl"] = it["nextURLPath"] }
    }
    get("metrics/list") { c ->
        page(c, "metrics/list", "metricSearchResults", store.metrics().map { m ->
            Hit(m.s("name")!!, null, obj("id" to m["id"], "name" to m["name"], "unit" to m["unit"], "grouping" to m["grouping"],
                "canAddValue" to true, "minVal" to m["minVal"], "maxVal" to m["maxVal"], "dataType" to "NUMBER"))
        })
    }
    get("dyna/areas/list") { c ->
        val id = c.q("id")?.toIntOrNull()
        val area = store.area(id) ?: c.notFound("storage area $id")
        obj("areas" to store.areas().filter { it.i("building") == area.i("building") }.sortedBy { if (it == area) 0 else 1 }.map { areaJson(it) })
    }
}

fun NorvanoServer.areaJson(a: J): J = obj("id" to a["id"], "name" to a["name"],
    "building" to store.building(a.i("building"))?.let { obj("id" to it["id"], "name" to it["name"]) })

private fun option(id: Any?, name: String?, type: String, code: String? = null, summary: String = "", endpoint: String? = null) =
    obj("id" to id, "name" to name, "code" to (code ?: name), "type" to type, "dataType" to type, "summary" to summary,
        "additionalDetails" to obj(), "endpoint" to endpoint)

/** Candidates of search/list for a type (a lookup list, tags, vessels, blocks, batches, areas, stock). */
private fun NorvanoServer.searchHits(c: Call, type: String): List<Hit> {
    val t = type.lowercase()
    val vesselType = mapOf("tank" to "TANK", "barrel" to "BARREL", "bin" to "BIN", "tanker" to "TANKER", "barrelgroup" to "BARREL_GROUP")[t]
    return when {
        vesselType != null || t == "vessel" || t == "containerequipment" -> store.vessels().filter { vesselType == null || it.s("type") == vesselType }
            .filter { c.q("emptyOnly") != "true" || it.d("volume") == 0.0 }
            .map { v -> Hit(v.s("code")!!, v.s("code"), option(v["id"], v.s("code"), type, v.s("code"), vesselSummary(v), v.i("productId")?.let { link("products/$it") }).also {
                it["additionalDetails"] = vesselHitDetails(v)
            }) }
        t == "tag" -> store.tags().map { Hit(it.s("name")!!, null, option(it["id"], it.s("name"), type)) }
        t == "block" -> store.blocks().map { b -> Hit(b.s("name")!!, b.s("code"), option(b["id"], b.s("name"), type, b.s("code"), "", link("blocks/summary/${b["id"]}"))) }
        t == "liquidbatch" || t == "wine" || t == "product" -> store.products().map { p ->
            Hit(p.s("batchCode")!!, p.s("batchCode"), option(p["id"], p.s("batchCode"), type, p.s("batchCode"), p.s("description") ?: "", link("products/${p["id"]}")))
        }
        t == "storagearea" -> store.areas().filter { a -> c.q("buildingId")?.toIntOrNull()?.let { a.i("building") == it } ?: true }
            .map { a -> Hit(a.s("name")!!, null, option(a["id"], a.s("name"), type, summary = store.building(a.i("building"))?.s("name") ?: "")) }
        t == "winerybuilding" || t == "building" -> store.buildings().map { Hit(it.s("name")!!, null, option(it["id"], it.s("name"), type)) }
        t == "stockitembatch" -> store.stock().filter { s -> (c.q("itemId") ?: c.q("stockItemId"))?.let { s.s("id") == it } ?: true }.flatMap { s ->
            s.objs("distributions").mapNotNull { d -> d.s("lot") }.distinct().map { lot -> Hit(lot, lot, option(lot.hashCode() and 0xFFFFF, lot, type, lot, s.s("name") ?: "")) }
        }
        t == "stock" || t == "stockitem" || t == "additive" -> store.stock().filter { t != "additive" || it.s("type") == "Additive" }.map { s ->
            Hit(s.s("name")!!, s.s("code"), option(s["id"], s.s("name"), type, s.s("code"), s.s("description") ?: "", link("mrp/stock/${s["id"]}")).also {
                // an additive's unit settings (AdditiveConfig: every value a string)
                if (s.s("type") == "Additive") it["additionalDetails"] = obj("routingRequired" to "false", "amtUnit" to s.s("unit"), "weightRateUnit" to "g/t",
                    "volumeRateUnit" to "g/L", "precision" to s.s("precision"), "volumeRateFactor" to "1000", "simpleLevelTrackingEnabled" to "false",
                    "additiveDetailsEndpoint" to link("additives/${s["id"]}"))
            })
        }
        t == "metric" -> store.metrics().map { Hit(it.s("name")!!, null, option(it["id"], it.s("name"), type)) }
        else -> store.lookup(type).map { Hit(it.s("name")!!, it.s("code"), option(it["id"], it.s("name"), type, it.s("code"))) }
    }
}

/** Candidates of quicksearch/list for one of its types (wine, vessel, block, booking, stock). */
private fun NorvanoServer.quickHits(type: String): List<Hit> = when (type) {
    "wine" -> store.products().map { p ->
        Hit("${p.s("batchCode")} ${p.s("description")}", p.s("batchCode"), obj("id" to p["id"], "name" to p["batchCode"], "code" to p["batchCode"],
            "type" to "Wine", "subtitle" to p["description"], "description" to "${num(store.volumeOf(p.i("id")))} L",
            "detail" to store.vesselsOf(p.i("id")).joinToString(", ") { it.s("code")!! }, "summary" to p["description"],
            "beverageProperties" to beverage(p), "tags" to tagList(p), "endpoint" to link("products/${p["id"]}")))
    }
    "vessel" -> store.vessels().map { v ->
        val p = store.product(v.i("productId") ?: store.barrelsOf(v.i("id")).firstNotNullOfOrNull { it.i("productId") })
        Hit(v.s("code")!!, v.s("code"), obj("id" to v["id"], "name" to v["code"], "code" to v["code"], "type" to "Vessel",
            "subtitle" to vesselTypeName(v), "description" to (p?.s("batchCode") ?: "Empty"), "detail" to vesselSummary(v), "summary" to vesselSummary(v),
            "vesselType" to v["type"], "endpoint" to p?.let { link("products/${it["id"]}") }))
    }
    "block" -> store.blocks().map { b ->
        Hit("${b.s("name")} ${b.s("code")}", b.s("code"), obj("id" to b["id"], "name" to b["name"], "code" to b["code"], "type" to "Block",
            "subtitle" to store.lookup("VARIETAL").firstOrNull { it.i("id") == b.i("variety") }?.s("name"), "description" to store.lookup("Vineyard").firstOrNull { it.i("id") == b.i("vineyard") }?.s("name"),
            "detail" to "", "summary" to "", "endpoint" to link("blocks/summary/${b["id"]}")))
    }
    "booking" -> store.bookings().map { bk ->
        Hit(bk.s("number")!!, bk.s("number"), obj("id" to bk["id"], "name" to bk["number"], "code" to bk["number"], "type" to "Booking",
            "subtitle" to store.block(bk.i("block"))?.s("name"), "description" to bk.statusName(), "detail" to store.dateText(bk["date"].asLong()),
            "summary" to "", "endpoint" to link("bookings/detail/${bk["id"]}")))
    }
    "stock" -> store.stock().map { s ->
        Hit("${s.s("name")} ${s.s("code")}", s.s("code"), obj("id" to s["id"], "name" to s["name"], "code" to s["code"], "type" to "Stock",
            "subtitle" to s["code"], "description" to s["description"], "detail" to s["type"], "summary" to s["description"], "endpoint" to link("mrp/stock/${s["id"]}")))
    }
    else -> emptyList()
}

/** Filters hits by startsWith (any word; exactMatch: the whole name or code) and pages them. */
private fun NorvanoServer.page(c: Call, path: String, key: String, all: List<Hit>): J {
    val text = c.q("startsWith")?.trim()?.lowercase()
    val exact = c.q("exactMatch") == "true"
    val hits = all.filter { h ->
        text.isNullOrEmpty() || (if (exact) h.item.s("name").equals(text, true) || h.code.equals(text, true)
        else h.text.lowercase().split(' ').plus(h.code?.lowercase() ?: "").any { it.startsWith(text) } || h.text.lowercase().startsWith(text))
    }
    val first = (c.q("first")?.toIntOrNull() ?: 0).coerceAtLeast(0)
    val max = c.q("max")?.toIntOrNull()?.takeIf { it > 0 } ?: hits.size.coerceAtLeast(1)
    fun at(f: Int) = link(path) + "?" + c.query.filterKeys { it != "first" }.flatMap { e -> e.value.map { "${e.key}=${URLEncoder.encode(it, "UTF-8")}" } }
        .plus("first=$f").joinToString("&")
    return obj(key to hits.drop(first).take(max).map { it.item }, "firstResult" to first, "maxResult" to max, "totalResultCount" to hits.size,
        "nextURLPath" to (if (first + max < hits.size) at(first + max) else null), "prevURLPath" to (if (first > 0) at((first - max).coerceAtLeast(0)) else null))
}
