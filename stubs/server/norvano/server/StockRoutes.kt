// stubs/server (the app's back-end stand-in): inventory stock items — the item with its fields,
// notes, history, components, bulk info and distributions (quantities per storage area / bay /
// lot), stock notes, moves between locations, adjustments, and reversing a stock action.
package norvano.server

private fun NorvanoServer.unitJson(s: J) = obj("description" to s["unit"], "abbreviation" to s["unit"], "key" to s["unit"], "precision" to (s.i("precision") ?: 0))

private fun typeJson(s: J): J = obj("id" to (s.s("type")!!.hashCode() and 0xFFFF), "name" to s["type"], "code" to s.s("type")!!.uppercase().replace(' ', '_'),
    "form" to obj("group" to when { s.b("wineProduct") -> "PACKAGED"; else -> "DRY_GOODS" }, "variant" to s["type"]))

private fun onHand(s: J) = round3(s.objs("distributions").sumOf { it.d("quantity") ?: 0.0 })

fun NorvanoServer.distributionJson(s: J, d: J): J {
    val area = store.area(d.i("area"))
    return obj("id" to d["id"], "item" to obj("id" to s["id"], "code" to s["code"], "description" to s["name"], "endpoint" to link("mrp/stock/${s["id"]}")),
        "building" to (store.building(area?.i("building"))?.let { obj("id" to it["id"], "name" to it["name"]) } ?: obj("id" to 0, "name" to "")),
        "itemBatch" to d.s("lot")?.let { obj("id" to (it.hashCode() and 0xFFFFF), "name" to it, "code" to it) },
        "storageArea" to obj("id" to area?.get("id"), "name" to area?.get("name")), "bay" to d["bay"],
        "quantity" to obj("onHand" to (d.d("quantity") ?: 0.0), "committed" to 0.0, "ordered" to 0.0, "available" to (d.d("quantity") ?: 0.0)),
        "taxState" to obj("id" to 1, "name" to "In bond", "code" to "BOND", "defaultForInventory" to true), "unit" to unitJson(s), "virtual" to false)
}

private fun NorvanoServer.historyJson(h: J) = obj("operationId" to h["operationId"], "operatorName" to h["operatorName"], "quantity" to h["quantity"],
    "balance" to h["balance"], "date" to h["date"], "actionType" to h["actionType"], "batch" to h["batch"], "attachments" to h.l("attachments"),
    "canReverse" to (h["reversed"] != true && h["canReverse"] == true), "workorder" to h["workorder"])

fun NorvanoServer.stockJson(s: J, expand: Set<String>, max: Int?): J {
    val id = s["id"]
    fun <T> paged(list: List<T>) = list.take(max ?: list.size)
    fun paging(total: Int, expandKey: String) = obj("firstResult" to 0, "maxResult" to (max ?: total), "totalResultCount" to total,
        "nextURLPath" to (if (max != null && total > max) link("mrp/stock/$id?expand=$expandKey&maxResult=${max * 2}") else null), "prevURLPath" to null)
    val bulk = s.objs("components").firstNotNullOfOrNull { c -> c.i("bulk")?.let { store.product(it) } }
    return obj("id" to id, "code" to s["code"], "description" to s["description"], "name" to s["name"], "modified" to (s["modified"] ?: store.today),
        "type" to typeJson(s), "category" to obj("id" to 1, "name" to s["type"]), "wineProduct" to s.b("wineProduct"),
        "beverageProperties" to (bulk?.let { beverage(it) } ?: obj("iconColour" to "#607D8B", "textColour" to "#FFFFFF", "statusCharacter" to s.s("type")!!.take(1), "statusString" to s["type"])),
        "quantity" to obj("onHand" to onHand(s), "committed" to 0.0, "ordered" to 0.0, "available" to onHand(s)), "unit" to unitJson(s),
        "owner" to obj("id" to 1, "name" to store.data["companyName"]), "tags" to tagList(s), "userPermissions" to listOf("EditTags", "SubmitOperations", "AddNotes", "EditNotes"),
        "levelTracked" to true, "lotTracked" to s.b("lots"), "allergen" to s.b("allergen"), "allergenText" to s["allergenText"]
    ).apply {
        if ("fields" in expand) this["fields"] = obj("endpoint" to link("mrp/stock/$id?expand=fields"), "fields" to listOf(
            obj("field" to "Code", "value" to s["code"], "canEdit" to false), obj("field" to "Type", "value" to s["type"], "canEdit" to false),
            obj("field" to "Unit", "value" to s["unit"], "canEdit" to false), obj("field" to "On hand", "value" to "${num(onHand(s))} ${s.s("unit")}", "canEdit" to false),
            obj("field" to "Allergen", "value" to (s.s("allergenText") ?: "None"), "canEdit" to false)))
        if ("distributions" in expand) this["distributions"] = obj("distributions" to s.objs("distributions").map { distributionJson(s, it) }, "endpoint" to link("mrp/stock/$id/distributions"))
        if ("notes" in expand) s.objs("notes").sortedByDescending { it["date"].asLong() }.let { n ->
            this["notes"] = obj("notes" to paged(n).map { noteJson(it) - "container" }) + paging(n.size, "notes") }
        if ("historyItems" in expand) s.objs("history").sortedByDescending { it["date"].asLong() }.let { h ->
            this["historyItems"] = obj("historyItems" to paged(h).map { historyJson(it) }) + paging(h.size, "historyItems") }
        if ("rawComponents" in expand) this["rawComponents"] = obj("endpoint" to link("mrp/stock/$id?expand=rawComponents"), "rawComponents" to s.objs("components").mapNotNull { c ->
            c.i("stock")?.let { store.stockItem(it.toString()) }?.let { item ->
                obj("endpoint" to link("mrp/stock/${item["id"]}"), "id" to item["id"], "unit" to unitJson(item), "bomQuantity" to c.d("quantity"), "code" to item["code"],
                    "description" to item["name"], "type" to typeJson(item), "beverageProperties" to obj("iconColour" to "#607D8B", "textColour" to "#FFFFFF", "statusCharacter" to "D", "statusString" to item["type"]))
            } ?: c.i("bulk")?.let { store.product(it) }?.let { p ->
                obj("endpoint" to link("products/${p["id"]}"), "id" to p["id"], "unit" to obj("description" to "Litres", "abbreviation" to "L", "key" to "L", "precision" to 3),
                    "bomQuantity" to c.d("quantity"), "code" to p["batchCode"], "description" to p["description"],
                    "type" to obj("id" to 1, "name" to "Bulk wine", "code" to "BULK_WINE", "form" to obj("group" to "BULK", "variant" to "Wine")), "beverageProperties" to beverage(p))
            }
        })
        if ("bulkInfo" in expand) this["bulkInfo"] = bulk?.let { p ->
            obj("message" to "From ${p.s("batchCode")}", "metrics" to p.objs("results").map { r ->
                obj("metricId" to r["metricId"], "metricName" to store.metric(r.i("metricId"))?.get("name"), "value" to r["value"], "unit" to store.metric(r.i("metricId"))?.get("unit"), "recorded" to r["date"])
            }, "compositionDetails" to listOf(obj("compositionView" to "Blend", "elementData" to p.objs("composition").map { e -> obj("key" to e["key"], "value" to e["value"], "valueStr" to "${num(e.d("value"))}%") })),
                "additionsSummary" to obj("allergens" to listOf("Sulfites"), "additions" to p.objs("history").filter { it.s("operationName") == "Addition" }.map { obj("additive" to it["summary"], "rate" to "") }))
        } ?: obj("message" to "${s.s("name")} holds no bulk wine.", "metrics" to emptyList<Any?>(), "compositionDetails" to emptyList<Any?>(),
            "additionsSummary" to obj("allergens" to emptyList<Any?>(), "additions" to emptyList<Any?>()))
    }
}

private operator fun J.plus(other: Map<String, Any?>): J = linkedMapOf<String, Any?>().also { it.putAll(this); it.putAll(other) }
private operator fun J.minus(key: String): J = linkedMapOf<String, Any?>().also { it.putAll(this); it.remove(key) }

/** Records a stock action: quantity changes per distribution, kept for reversal. */
fun NorvanoServer.stockAction(c: Call, s: J, type: String, changes: List<Pair<J, Double>>, batch: String? = null): J {
    changes.forEach { (d, delta) -> d["quantity"] = round3((d.d("quantity") ?: 0.0) + delta) }
    s["distributions"] = s.objs("distributions").filter { (it.d("quantity") ?: 0.0) != 0.0 }.toMutableList()
    val h = obj("operationId" to store.nextId(), "operatorName" to c.userName, "quantity" to round3(changes.sumOf { it.second }), "balance" to onHand(s),
        "date" to store.now(), "actionType" to type, "batch" to batch, "attachments" to attachments(c.body.l("attachments")), "canReverse" to true,
        "changes" to changes.map { (d, delta) -> d + obj("delta" to delta) })
    s["history"] = s.l("history").also { it.add(h) }
    s["modified"] = store.now()
    return h
}

/** Takes an amount of an item from its distributions: the chosen one first, then the largest (additions). */
fun NorvanoServer.takeStock(c: Call, s: J, amount: Double, type: String, fromDistribution: Int? = null) {
    var left = amount
    val changes = s.objs("distributions").sortedWith(compareBy<J> { it.i("id") != fromDistribution }.thenByDescending { it.d("quantity") }).mapNotNull { d ->
        val take = minOf(left, d.d("quantity") ?: 0.0).also { left -= it }
        if (take > 0) d to -take else null
    }.toMutableList()
    if (left > 0.0005) s.objs("distributions").firstOrNull()?.let { d -> changes += d to -left } // goes negative once confirmed
    stockAction(c, s, type, changes)
}

/** Puts an amount into an item's first distribution (bottling). */
fun NorvanoServer.putStock(c: Call, s: J, amount: Double, type: String) {
    val d = s.objs("distributions").firstOrNull() ?: obj("id" to store.nextId(), "area" to 14, "quantity" to 0.0).also { s["distributions"] = s.l("distributions").also { l -> l.add(it) } }
    stockAction(c, s, type, listOf(d to amount))
}

/** The distribution a body's {id, storageArea, bay, itemBatch} names, made when it is new. */
private fun NorvanoServer.distributionFor(c: Call, s: J, m: J, create: Boolean): J {
    m.i("id")?.let { id -> s.objs("distributions").firstOrNull { it.i("id") == id }?.let { return it } }
    val area = store.area(m.o("storageArea")?.i("id")) ?: c.reject("Choose a storage area.")
    val lot = m.o("itemBatch")?.let { it.s("name") ?: it.s("code") }
    if (s.b("lots") && lot == null) c.reject("${s.s("name")} is lot tracked; choose a lot.")
    return s.objs("distributions").firstOrNull { it.i("area") == area.i("id") && it.s("bay") == m.s("bay") && it.s("lot") == lot }
        ?: if (create) obj("id" to store.nextId(), "area" to area["id"], "bay" to m.s("bay"), "lot" to lot, "quantity" to 0.0).also { s["distributions"] = s.l("distributions").also { l -> l.add(it) } }
        else c.notFound("distribution at ${area.s("name")} ${m.s("bay") ?: ""}")
}

fun NorvanoServer.stockRoutes() {
    fun item(c: Call) = store.stockItem(c.p("id")) ?: c.notFound("stock item ${c.p("id")}")
    get("mrp/stock/{id}") { c ->
        val expand = c.qs("expand").flatMap { it.split(',') }.map { it.trim() }.toSet()
        stockJson(item(c), expand, c.q("maxResult")?.toIntOrNull())
    }
    get("mrp/stock/{id}/distributions") { c -> stockJson(item(c), setOf("distributions"), null)["distributions"].asObj()!! }
    get("mrp/stock/{id}/notes/{noteId}") { c -> noteJson(item(c).objs("notes").firstOrNull { it.i("id") == c.pi("noteId") } ?: c.notFound("note ${c.p("noteId")}")) - "container" }
    fun saveNote(c: Call, note: J?): J {
        val s = item(c)
        val text = c.body.s("detail")?.takeIf { it.isNotBlank() } ?: c.reject("A note needs some text.")
        val n = note ?: obj("id" to store.nextId(), "who" to c.userName, "date" to store.now()).also { s["notes"] = s.l("notes").also { l -> l.add(it) } }
        n["detail"] = text; n["attachments"] = attachments(c.body.l("attachments"))
        return noteJson(n) - "container"
    }
    get("additives/{id}") { c -> // an additive's units and where it is stored (Item)
        val s = item(c)
        fun unit(u: String, f: Double, default: Boolean) = obj("unit" to u, "conversionFactor" to f, "defaultOption" to default)
        obj("id" to s["id"], "name" to s["name"], "description" to s["description"], "itemCode" to s["code"], "itemId" to s["id"], "allergen" to s.b("allergen"),
            "allergenText" to s["allergenText"], "maxPrecision" to (s.i("precision") ?: 0), "routingRequired" to false, "amtUnit" to s["unit"],
            "volumeRateUnits" to listOf(unit("g/L", 1.0, true), unit("mg/L", 0.001, false), unit("g/hL", 0.01, false)),
            "weightRateUnits" to listOf(unit("g/t", 1.0, true), unit("kg/t", 1000.0, false)),
            "locations" to s.objs("distributions").mapNotNull { d -> store.area(d.i("area"))?.let { a -> obj("id" to d["id"], "name" to "${a.s("name")} ${d.s("bay") ?: ""}".trim()) } },
            "lots" to s.objs("distributions").mapNotNull { it.s("lot") }.distinct().map { obj("id" to (it.hashCode() and 0xFFFFF), "name" to it, "code" to it) })
    }
    post("mrp/stock/{id}/notes") { c -> saveNote(c, null) }
    post("mrp/stock/{id}/notes/{noteId}/updates") { c -> saveNote(c, item(c).objs("notes").firstOrNull { it.i("id") == c.pi("noteId") } ?: c.notFound("note ${c.p("noteId")}")) }
    post("mrp/move") { c ->
        val moves = c.body.objs("movements").ifEmpty { listOf(c.body) }
        val done = moves.map { m ->
            val s = store.stockItem(m.s("itemId")) ?: store.stockItem(m.s("itemCode")) ?: c.notFound("stock item ${m["itemId"]}")
            val sources = m.objs("sources").ifEmpty { c.reject("Choose where to move from.") }.map { src ->
                val d = distributionFor(c, s, src.o("distribution") ?: c.reject("No source."), false)
                d to (if (src["amount"] == "ALL") d.d("quantity") ?: 0.0 else src["amount"].asDouble() ?: c.reject("Enter the amount to move."))
            }
            sources.forEach { (d, a) -> if (a <= 0) c.reject("Enter an amount to move."); if (a > (d.d("quantity") ?: 0.0) + 0.0005) c.reject("Only ${num(d.d("quantity"))} ${s.s("unit")} is at ${store.area(d.i("area"))?.s("name")} ${d.s("bay") ?: ""}.") }
            val total = sources.sumOf { it.second }
            val dests = m.objs("destinations").ifEmpty { c.reject("Choose where to move to.") }.map { dst ->
                val dm = dst.o("distribution") ?: dst
                distributionFor(c, s, dm, true) to (dst["amount"].asDouble() ?: total)
            }
            if (dests.any { d -> sources.any { it.first === d.first } }) c.reject("Source and destination are the same location.")
            if (Math.abs(dests.sumOf { it.second } - total) > 0.0005) c.reject("Moved ${num(dests.sumOf { it.second })} of ${num(total)} ${s.s("unit")}; the amounts must match.")
            s to (sources.map { it.first to -it.second } + dests)
        }
        // the actions made, which the item's history shows as new
        obj("historyItems" to done.map { (s, changes) -> historyJson(stockAction(c, s, "Move", changes)) })
    }
    post("mrp/adjust") { c ->
        val rows = c.body.objs("adjustments").ifEmpty { c.reject("Nothing to adjust.") }
        val plan = rows.map { a ->
            val s = store.stockItem(a.s("itemId")) ?: store.stockItem(a.s("itemCode")) ?: c.notFound("stock item ${a["itemId"]}")
            val d = distributionFor(c, s, a.o("distribution") ?: c.reject("No location."), true)
            val target = a.o("quantity")?.d("onHand") ?: c.reject("Enter the quantity on hand.")
            if (target < 0) c.reject("The quantity on hand can't be negative.")
            val delta = round3(target - (d.d("quantity") ?: 0.0))
            if (delta != 0.0 && a.o("reason")?.i("id") == null) c.reject("Choose a reason for the change at ${store.area(d.i("area"))?.s("name")}.")
            if (Math.abs(delta) > (d.d("quantity") ?: 0.0) * 0.5 && delta != 0.0) c.warn("LARGE_ADJUSTMENT_${d["id"]}", "${s.s("name")} changes by ${num(delta)} ${s.s("unit")} (more than half).")
            Triple(s, d, delta)
        }
        c.confirm()
        obj("historyItems" to plan.filter { it.third != 0.0 }.groupBy { it.first }.map { (s, list) ->
            historyJson(stockAction(c, s, "Adjustment", list.map { it.second to it.third }, c.body.s("notes")))
        })
    }
    post("mrp/actions/reverse") { c ->
        val id = c.body.i("actionId")
        val (s, h) = store.stock().firstNotNullOfOrNull { s -> s.objs("history").firstOrNull { it.i("operationId") == id }?.let { s to it } } ?: c.notFound("stock action $id")
        if (h["reversed"] == true || h["canReverse"] != true) c.reject("This action can't be reversed.")
        val changes = h.objs("changes").map { ch ->
            (s.objs("distributions").firstOrNull { it.i("id") == ch.i("id") } ?: (ch - "delta").also { it["quantity"] = 0.0; s["distributions"] = s.l("distributions").also { l -> l.add(it) } }) to -(ch.d("delta") ?: 0.0)
        }
        changes.forEach { (d, delta) -> if ((d.d("quantity") ?: 0.0) + delta < -0.0005) c.warn("NEGATIVE_${d["id"]}", "${s.s("name")} will go below zero at ${store.area(d.i("area"))?.s("name")}.") }
        c.confirm()
        h["reversed"] = true
        stockAction(c, s, "Reversal of ${h.s("actionType")}", changes).also { it["canReverse"] = false }
        obj("message" to "Reversed.")
    }
}
