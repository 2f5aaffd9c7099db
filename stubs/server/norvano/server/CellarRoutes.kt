// stubs/server (the app's back-end stand-in): wine batches (products) and the cellar — product
// reads, analysis, composition, notes, tags, field updates, job history and reversal, volume
// measure, the cellar operations (<op>/start gives the form, <op>/save applies it to the vessels),
// vessel creation, lab requests, dip tables, vessel details (v7) and barrel moves (both flows).
package norvano.server

private val COLOURS = mapOf("red" to listOf("#8B1A2B", "#FFFFFF"), "white" to listOf("#F2E394", "#333333"), "rose" to listOf("#F4A6B7", "#333333"))

fun vesselTypeName(v: J?): String = when (v?.s("type")) {
    "TANK" -> "Tank"; "BARREL" -> "Barrel"; "BARREL_GROUP" -> "Barrel Group"; "BIN" -> "Bin"; "TANKER" -> "Tanker"; else -> "Vessel"
}

fun vesselSummary(v: J): String = "${vesselTypeName(v)} ${num(v.d("volume") ?: 0.0)} / ${num(v.d("capacity") ?: 0.0)} L"

fun beverage(p: J): J {
    val c = COLOURS[p.s("colour")?.lowercase()] ?: listOf("#999999", "#FFFFFF")
    return obj("iconColour" to c[0], "textColour" to c[1], "statusCharacter" to (p.s("colour")?.take(1) ?: "W"), "statusString" to p["colour"])
}

fun NorvanoServer.tagList(p: J): List<J> = p.l("tags").mapNotNull { id -> store.tags().firstOrNull { it.i("id") == id.asInt() } }

fun NorvanoServer.productJson(p: J): J {
    val id = p.i("id")
    val vs = store.vesselsOf(id)
    val group = vs.firstOrNull()?.i("group")?.let { store.vessel(it) }?.takeIf { g -> vs.all { it.i("group") == g.i("id") } }
    val one = vs.singleOrNull()
    val props = p.o("props") ?: obj()
    fun pick(type: String, editable: Boolean = true): J {
        val sel = store.lookup(type).firstOrNull { it.i("id") == props.i(type) }
        return obj("field" to type, "value" to (sel?.s("name") ?: "–"), "canEdit" to editable, "editableFieldType" to type.takeIf { editable },
            "canDeselect" to true, "fieldGroup" to "Details", "subText" to (sel?.s("name") ?: ""))
    }
    return obj(
        "id" to id, "batchCode" to p["batchCode"], "productStatus" to "${p.s("state")}-${p.s("colour")}",
        "volume" to obj("value" to store.volumeOf(id), "unit" to "L"),
        "vesselCode" to (group?.s("code") ?: one?.s("code") ?: if (vs.isEmpty()) "" else "${vs.size} vessels"),
        "vesselType" to (group?.let { vesselTypeName(it) } ?: vs.map { vesselTypeName(it) }.distinct().singleOrNull() ?: "Vessel"), "description" to p["description"], "colour" to p["colour"],
        "physicalProductState" to p["state"], "liveMetrics" to latestMetrics(p.objs("results")),
        "fieldValuePairs" to listOf(
            obj("field" to "Vintage", "value" to p.s("vintage"), "canEdit" to false, "fieldGroup" to "Details"),
            obj("field" to "Variety", "value" to p.s("variety"), "canEdit" to false, "fieldGroup" to "Details"),
            pick("Grading"), pick("Brand"), pick("Program"),
            obj("field" to "Location", "value" to vs.mapNotNull { store.area(it.i("area"))?.s("name") }.distinct().joinToString(", "),
                "canEdit" to false, "fieldGroup" to "Location", "subText" to vs.joinToString(", ") { "${it.s("code")} ${it.s("bay") ?: ""}".trim() })),
        "productAnalysisEndpoint" to link("products/$id/analysis"), "productCompositionEndpoint" to link("products/$id/composition"),
        "notesEndpoint" to link("products/$id/notes"), "quameNexEndpoint" to one?.takeIf { it.s("type") == "TANK" }?.let { dipLink(it) },
        "notesCount" to p.l("notes").size, "canAccessNotes" to true, "enableVolumeAdjustment" to (one != null),
        "capacity" to round3(vs.sumOf { it.d("capacity") ?: 0.0 }), "barrelGroupEndpoint" to group?.let { "/${store.customerCode}/api/v6/barrelgroups/details/${it["id"]}" },
        "beverageTypeProperties" to beverage(p), "canEditTags" to true, "tags" to tagList(p), "canSubmitOperations" to true,
        "batchHasMovableVessels" to vs.any { it.s("type") == "BARREL" })
}

fun NorvanoServer.dipLink(v: J) = link("dips/${v["id"]}?version=${v.i("dipVersion") ?: 1}&tickResolution=1.0&volumeResolution=1.0")

/** A result as the app reads it (ProductMetricEntry). */
fun NorvanoServer.resultEntry(r: J, editable: Boolean = true): J = obj(
    "value" to r["value"], "displayValue" to r["value"], "measurementDateText" to store.timeText(r["date"].asLong()),
    "measurementDate" to (r["date"].asLong() ?: 0L), "resultId" to r["resultId"], "processId" to r["processId"],
    "canEdit" to editable, "canReverse" to editable, "measurementValidity" to "MEASURED")

/** Results grouped by metric, newest first (ProductMetric2, flat form), with no `result`: that is the value a form's user enters. */
fun NorvanoServer.metricsWithResults(results: List<J>, all: Boolean): List<J> =
    (if (all) store.metrics() else store.metrics().filter { m -> results.any { it.i("metricId") == m.i("id") } }).map { m ->
        val rs = results.filter { it.i("metricId") == m.i("id") }.sortedByDescending { it["date"].asLong() }
        obj("id" to m["id"], "name" to m["name"], "unit" to m["unit"], "grouping" to m["grouping"], "canAddValue" to true,
            "minVal" to m["minVal"], "maxVal" to m["maxVal"], "dataType" to "NUMBER", "measurements" to rs.map { resultEntry(it) })
    }

private fun NorvanoServer.latestMetrics(results: List<J>) = metricsWithResults(results, false).map { it.also { m -> m["measurements"] = m.l("measurements").take(1) } }

/** Vessel row of an operation form (VesselUnitModel). */
fun NorvanoServer.vesselUnit(v: J): J {
    val p = store.product(v.i("productId"))
    return obj("vessel" to obj("id" to v["id"], "name" to v["code"], "code" to v["code"]),
        "batch" to obj("id" to (p?.get("id") ?: 0), "name" to (p?.get("batchCode") ?: "")),
        "vesselType" to obj("id" to v["id"], "name" to vesselTypeName(v), "code" to v["type"], "value" to v["type"]),
        "beverageType" to obj("id" to 1, "name" to (p?.s("state") ?: "Wine")), "beverageColour" to (p?.s("colour") ?: ""),
        "currentVolume" to (v.d("volume") ?: 0.0), "unit" to "L", "capacity" to v["capacity"],
        "quameNexEndpoint" to v.takeIf { it.s("type") == "TANK" }?.let { dipLink(it) }, "taxClass" to store.lookup("TaxClass").first())
}

/** A vessel's contents (and a bin's tare weight) as a vessel search hit carries them (Barrel.Details, VesselFieldFragment, VesselEntry: every value a string). */
fun NorvanoServer.vesselHitDetails(v: J): J {
    val p = store.product(v.i("productId"))
    return obj("vesselType" to v["type"], "capacityAmount" to num(v.d("capacity")), "contentVolume" to num(v.d("volume") ?: 0.0),
        "quameNexEndpoint" to v.takeIf { it.s("type") == "TANK" }?.let { dipLink(it) }, "contentsBatchId" to p?.s("id"), "contentsBatchCode" to p?.s("batchCode"),
        "contentsTypeId" to p?.let { "1" }, "contentsTypeName" to p?.s("state"), "taxClassId" to p?.let { store.lookup("TaxClass").first().s("id") })
        .also { d -> v.d("tareWeight")?.let { d["tareWeight"] = num(it) } }
}

fun NorvanoServer.options(type: String) = store.lookup(type).map { obj("id" to it["id"], "name" to it["name"], "code" to (it["code"] ?: it["name"])) }

/** The common part of every operation form: task, notes, attachments. */
fun NorvanoServer.opForm(vararg pairs: Pair<String, Any?>): J =
    obj("taskId" to store.nextId(), "notes" to notesField(), "attachments" to emptyList<Any?>()) .also { it.putAll(pairs) }

fun NorvanoServer.productOf(c: Call): J = store.product(c.q("productId")?.toIntOrNull() ?: c.body.i("productId")) ?: c.notFound("product ${c.q("productId") ?: c.body["productId"]}")

/** Applies volume changes to vessels and records the job in the batch's history (undone by correction/save). */
fun NorvanoServer.recordJob(c: Call, p: J?, name: String, summary: String, changes: List<Pair<J, Double>>, date: Long = c.store.now(), workOrder: String? = null): J {
    val done = changes.map { (v, delta) ->
        store.changeVolume(v, delta, v.i("productId") ?: p?.i("id"))
        obj("vessel" to v["id"], "delta" to delta, "product" to (v.i("productId") ?: p?.i("id")))
    }
    val notes = c.body["notes"].let { if (it is Map<*, *>) fieldValue(it) else it }?.toString()?.takeIf { it.isNotBlank() }
    val job = obj("operationId" to store.nextId(), "processId" to store.nextId(), "operationName" to name, "operatorName" to c.userName,
        "completedDate" to date, "completedDateText" to store.timeText(date), "summary" to (summary + (notes?.let { "\n$it" } ?: "")),
        "workOrderNumber" to (workOrder ?: ""), "reversible" to changes.isNotEmpty(), "attachments" to attachments(c.body.l("attachments")),
        "changes" to done)
    p?.l("history")?.let { it.add(job); p["history"] = it }
    return job
}

/** Checks a vessel can take an amount: over capacity is a warning, another batch in it a warning. */
fun Call.checkDestination(v: J, amount: Double, productId: Int?) {
    if (amount <= 0) reject("Enter an amount for ${v.s("code")}.")
    val after = (v.d("volume") ?: 0.0) + amount
    if (after > (v.d("capacity") ?: Double.MAX_VALUE)) warn("OVER_CAPACITY_${v["code"]}", "${v.s("code")} will be over capacity (${num(after)} of ${num(v.d("capacity"))} L).")
    val other = v.i("productId")
    if (other != null && other != productId) warn("BLEND_${v["code"]}", "${v.s("code")} holds ${store.product(other)?.s("batchCode")}; the wines will be blended.")
}

fun Call.checkSource(v: J, amount: Double) {
    if (amount > (v.d("volume") ?: 0.0) + 0.0005) reject("${v.s("code")} holds only ${num(v.d("volume"))} L; it can't give ${num(amount)} L.")
}

fun NorvanoServer.vesselOf(c: Call, f: Any?): J = fieldRef(f)?.let { r -> store.vessel(r.i("id")) ?: store.vesselByCode(r.s("code") ?: r.s("name")) }
    ?: c.reject("Choose a vessel.")

/** Rows sent as a list, or as a pick-list field whose selected values are the rows (each with its vessel and amount). */
private fun J.pickedRows(key: String): List<Any?> = this[key].asObj()?.l("selectedValues") ?: l(key)

private fun amountOf(group: J?, vararg keys: String): Double? = keys.firstNotNullOfOrNull { k -> group?.get(k)?.let { fieldNumber(it) } }

fun NorvanoServer.cellarRoutes() {
    // ---- products ------------------------------------------------------------------------------
    get("products") { c ->
        val code = c.q("barcode") ?: c.q("code") ?: ""
        val p = store.products().firstOrNull { it.s("batchCode").equals(code, true) || it.s("id") == code }
            ?: store.vesselByCode(code)?.let { v -> store.product(v.i("productId") ?: store.barrelsOf(v.i("id")).firstNotNullOfOrNull { it.i("productId") }) }
            ?: c.notFound("wine or vessel $code")
        obj("product" to productJson(p))
    }
    get("products/{id}") { c -> obj("product" to productJson(store.product(c.pi("id")) ?: c.notFound("product ${c.p("id")}"))) }
    get("products/{id}/analysis") { c ->
        val p = store.product(c.pi("id")) ?: c.notFound("product ${c.p("id")}")
        obj("productId" to p["id"], "batchCode" to p["batchCode"], "canAddResult" to true, "description" to p["description"],
            "productMetricDataList" to metricsWithResults(p.objs("results"), false))
    }
    get("products/{id}/composition") { c ->
        val p = store.product(c.pi("id")) ?: c.notFound("product ${c.p("id")}")
        val volume = store.volumeOf(p.i("id"))
        val parts = p.objs("composition").map { e ->
            obj("key" to e["key"], "value" to e["value"], "valueStr" to "${num(e.d("value"))}%", "volume" to num(round3(volume * (e.d("value") ?: 0.0) / 100)), "unit" to "L")
        }
        obj("productId" to p["id"], "batchCode" to p["batchCode"], "description" to p["description"],
            "compositionDetails" to listOf(obj("compositionView" to "Blend", "elementData" to parts),
                obj("compositionView" to "Vintage", "elementData" to listOf(obj("key" to p.s("vintage"), "value" to 100.0, "valueStr" to "100%", "volume" to num(volume), "unit" to "L")))))
    }
    get("products/{id}/notes") { c ->
        val p = store.product(c.pi("id")) ?: c.notFound("product ${c.p("id")}")
        val notes = p.objs("notes").sortedByDescending { it["date"].asLong() }
        val vs = store.vesselsOf(p.i("id"))
        obj("noteDetails" to obj("productId" to p["id"], "batchId" to p["id"], "batchCode" to p["batchCode"],
                "vesselId" to vs.firstOrNull()?.get("id"), "vesselCode" to vs.joinToString(", ") { it.s("code")!! },
                "notes" to notes.map { noteJson(it) + obj("name" to p["batchCode"]) }, "canEditNotes" to true, "canAddNotes" to true),
            "firstResult" to 0, "maxResult" to notes.size, "totalResultCount" to notes.size, "nextURLPath" to null, "prevURLPath" to null)
    }
    get("product-notes/{id}") { c ->
        noteJson(store.products().flatMap { it.objs("notes") }.firstOrNull { it.i("id") == c.pi("id") } ?: c.notFound("note ${c.p("id")}"))
    }
    post("product-notes/update") { c ->
        val p = productOf(c)
        val text = c.body.s("details")?.takeIf { it.isNotBlank() } ?: c.reject("A note needs some text.")
        val note = c.body.i("id")?.let { id -> p.objs("notes").firstOrNull { it.i("id") == id } ?: c.notFound("note $id") }
            ?: obj("id" to store.nextId(), "who" to c.userName, "date" to store.now()).also { n -> p.l("notes").let { it.add(n); p["notes"] = it } }
        note["detail"] = text; note["attachments"] = attachments(c.body.l("attachments")); note["container"] = c.body["containerId"]
        noteJson(note)
    }
    post("product-update") { c ->
        val p = productOf(c)
        val props = p.o("props") ?: obj().also { p["props"] = it }
        c.body.objs("updateFields").forEach { u ->
            val type = u.s("propertyType") ?: c.reject("No property type.")
            val id = u.i("propertyId")?.takeIf { it > 0 }
            if (id != null && store.lookup(type).none { it.i("id") == id }) c.reject("$type $id doesn't exist.")
            props[type] = id
        }
        obj("product" to productJson(p))
    }
    get("product-jobs/{id}") { c ->
        val p = store.product(c.pi("id")) ?: c.notFound("product ${c.p("id")}")
        val vs = store.vesselsOf(p.i("id"))
        obj("jobDetails" to obj("batchCode" to p["batchCode"], "vesselCode" to vs.joinToString(", ") { it.s("code")!! }, "productId" to p["id"], "batchId" to p["id"],
            "vesselId" to vs.firstOrNull()?.get("id"), "canReverseJobs" to true,
            "jobs" to p.objs("history").filter { it["reversed"] != true }.sortedByDescending { it["completedDate"].asLong() }.map { it - "changes" }))
    }
    post("correction/save") { c ->
        val p = productOf(c)
        val pid = c.body.i("processId")
        val job = p.objs("history").firstOrNull { it.i("processId") == pid && it["reversed"] != true } ?: c.notFound("job $pid")
        if (job["reversible"] != true) c.reject("${job.s("operationName")} can't be reversed.")
        val later = p.objs("history").filter { it["reversed"] != true && (it["completedDate"].asLong() ?: 0) > (job["completedDate"].asLong() ?: 0) }
        if (later.isNotEmpty()) c.warn("LATER_JOBS", "${later.size} later job(s) on this batch will not be changed.")
        c.warn("REVERSE", "Reverse ${job.s("operationName")} of ${job.s("completedDateText")}? Vessel volumes go back to what they were.")
        c.confirm()
        job.objs("changes").forEach { ch -> store.vessel(ch.i("vessel"))?.let { store.changeVolume(it, -(ch.d("delta") ?: 0.0), ch.i("product")) } }
        job["reversed"] = true
        recordJob(c, p, "Reversal", "Reversed ${job.s("operationName")} of ${job.s("completedDateText")}", emptyList())
        obj("message" to "Job reversed.")
    }
    post("measure") { c ->
        val p = productOf(c)
        val v = store.vesselsOf(p.i("id")).singleOrNull() ?: c.reject("${p.s("batchCode")} is in several vessels; measure each vessel.")
        val value = c.body["newMeasureValue"].asDouble() ?: c.reject("Enter the new volume.")
        if (value < 0) c.reject("The volume can't be negative.")
        val old = v.d("volume") ?: 0.0
        if (value > (v.d("capacity") ?: Double.MAX_VALUE)) c.warn("OVER_CAPACITY", "${num(value)} L is more than ${v.s("code")} holds (${num(v.d("capacity"))} L).")
        if (old - value > old * 0.05) c.warn("LARGE_LOSS", "That is a loss of ${num(old - value)} L (more than 5%).")
        if (old - value > 0 && c.body.i("lossReasonId") == null) c.reject("Choose a loss reason.")
        c.confirm()
        val date = c.operationDate(p)
        recordJob(c, p, "Measure", "${v.s("code")}: ${num(old)} L → ${num(value)} L", listOf(v to round3(value - old)), date)
        obj("product" to productJson(p))
    }
    for (kind in listOf("wine", "block", "stock")) for (action in listOf("add", "remove")) post("tags/$kind/$action") { c ->
        val id = c.body.i(mapOf("wine" to "wineId", "block" to "blockId", "stock" to "stockItemId")[kind]!!) ?: c.reject("No $kind id.")
        val target = when (kind) { "wine" -> store.product(id); "block" -> store.block(id); else -> store.stockItem(id.toString()) } ?: c.notFound("$kind $id")
        val ids = target.l("tags")
        c.body.objs("tags").forEach { t ->
            val tag = store.tags().firstOrNull { it.i("id") == t.i("id") && t.i("id") != 0 } ?: store.tags().firstOrNull { it.s("name").equals(t.s("name"), true) }
                ?: if (action == "add" && !t.s("name").isNullOrBlank()) obj("id" to store.nextId(), "name" to t.s("name")!!.trim()).also { store.list("tags").add(it) } else c.notFound("tag ${t["name"]}")
            if (action == "add") { if (ids.none { it.asInt() == tag.i("id") }) ids.add(tag["id"]) } else ids.removeAll { it.asInt() == tag.i("id") }
        }
        target["tags"] = ids
        obj("wineId" to id, "tags" to tagList(target))
    }

    // ---- analysis ------------------------------------------------------------------------------
    post("analysis") { c ->
        val p = productOf(c)
        val date = c.body["date"].asLong() ?: store.now()
        val added = addResults(c, date)
        p["results"] = p.l("results").also { it.addAll(added) }
        recordJob(c, p, "Lab result", added.joinToString(", ") { r -> "${store.metric(r.i("metricId"))?.s("name")} ${r.s("value")}" }, emptyList(), date)
        obj("processId" to added.first()["processId"])
    }
    post("analysis/edit") { c -> editResults(c, productOf(c).objs("results")); obj("message" to "Saved.") }
    post("analysis/reverse") { c -> val p = productOf(c); p["results"] = c.reverseResults(p.objs("results")); obj("message" to "Reversed.") }

    // ---- cellar operations: <op>/start gives the form, <op>/save applies it ----------------------
    get("addition/start") { c ->
        val p = productOf(c)
        opForm("vessels" to store.vesselsOf(p.i("id")).map { vesselUnit(it) }, "additives" to listOf(additiveRow()))
    }
    post("addition/save") { c ->
        val vessels = c.body.l("vessels").ifEmpty { c.body.objs("additives").flatMap { it.l("vessels") } }
            .map { vesselOf(c, it.asObj()?.get("vessel") ?: it) }.distinct()
        if (vessels.isEmpty()) c.reject("Choose the vessels to add to.")
        val p = store.product(vessels.first().i("productId"))
        val rows = c.body.objs("additives").ifEmpty { c.reject("Add an additive.") }
        val lines = rows.map { row ->
            val ref = fieldRef(row["additive"]) ?: c.reject("Choose an additive.")
            val item = store.stockItem(ref.s("id")) ?: store.stock().firstOrNull { it.s("name").equals(ref.s("name"), true) } ?: c.notFound("additive ${ref["id"]}")
            val amount = fieldNumber(row["amount"]) ?: row.objs("vessels").sumOf { fieldNumber(it["additiveAmount"]) ?: 0.0 }
            if (amount <= 0) c.reject("Enter an amount of ${item.s("name")}.")
            Triple(item, amount, fieldRef(row["location"])?.i("id"))
        }
        lines.forEach { (item, amount) ->
            val onHand = item.objs("distributions").sumOf { it.d("quantity") ?: 0.0 }
            if (amount > onHand) c.warn("NEGATIVE_STOCK_${item["id"]}", "Only ${num(onHand)} ${item.s("unit")} of ${item.s("name")} is on hand.")
        }
        c.confirm()
        val date = c.operationDate(p)
        lines.forEach { (item, amount, from) -> takeStock(c, item, amount, "Addition to ${vessels.joinToString { it.s("code")!! }}", from) }
        recordJob(c, p, "Addition", lines.joinToString(", ") { "${num(it.second)} ${it.first.s("unit")} ${it.first.s("name")}" } + " to " + vessels.joinToString { it.s("code")!! }, emptyList(), date)
        obj("message" to "Addition saved.")
    }
    get("transfer/start") { c ->
        val p = productOf(c)
        opForm("sourceVessels" to store.vesselsOf(p.i("id")).map { vesselUnit(it) }, "destVessels" to emptyList<Any?>(),
            "lossReason" to field("lossReason", "pickList", "Loss reason", options = options("LossReason")),
            "beverageTypeOptions" to options("BeverageType"), "barrelFillTypeOptions" to options("BarrelFillType"), "taxClassOptions" to options("TaxClass"))
    }
    post("transfer/save") { c ->
        // the sources come as a pick-list field whose selected rows carry the amount each vessel gives
        val sources = c.body.pickedRows("sourceVessels").ifEmpty { listOfNotNull(c.body["sourceVessels"]) }
            .map { r -> vesselOf(c, r.asObj()?.get("vessel") ?: r) to amountOf(r.asObj(), "transferVolume", "amount") }.ifEmpty { c.reject("Choose the source vessel.") }
        val from = sources.first().first
        val p = store.product(from.i("productId")) ?: c.reject("${from.s("code")} is empty.")
        val dests = c.body.objs("destVessels").ifEmpty { c.reject("Choose where the wine goes.") }.map { d ->
            vesselOf(c, d["vessel"]) to (amountOf(d, "transferVolume", "amount", "volume") ?: c.reject("Enter the amount to transfer."))
        }
        val total = dests.sumOf { it.second }
        val given = sources.map { (v, a) -> v to (a ?: total / sources.size) }
        val out = given.sumOf { it.second }
        given.forEach { (v, a) -> c.checkSource(v, a) }
        dests.forEach { (v, amount) -> if (given.any { it.first == v }) c.reject("Source and destination are the same vessel."); c.checkDestination(v, amount, p.i("id")) }
        if (out > total && fieldRef(c.body["lossReason"]) == null) c.reject("Choose a loss reason for ${num(out - total)} L lost.")
        c.confirm()
        val date = c.operationDate(p)
        recordJob(c, p, "Transfer", "${num(total)} L from ${given.joinToString { it.first.s("code")!! }} to " + dests.joinToString { "${it.first.s("code")} (${num(it.second)} L)" } +
            (if (out > total) "; ${num(out - total)} L lost" else if (out < total) "; ${num(total - out)} L gained" else ""), given.map { it.first to -it.second } + dests, date)
        obj("product" to productJson(p))
    }
    get("topping/start") { c ->
        val p = productOf(c)
        opForm("toppingToVessels" to store.vesselsOf(p.i("id")).map { vesselUnit(it) }, "toppingFromVessels" to emptyList<Any?>())
    }
    post("topping/save") { c ->
        // the topped vessels are sent with their contents; they share what the source vessels give, evenly
        val takes = c.body.objs("toppingFromVessels").map { vesselOf(c, it["vessel"]) to (amountOf(it, "transferVolume", "amount") ?: c.reject("Enter the topping amount.")) }
        val topped = c.body.pickedRows("toppingToVessels").map { r -> vesselOf(c, r.asObj()?.get("vessel") ?: r) }
        if (topped.isEmpty() || takes.isEmpty()) c.reject("Choose the vessels to top and the vessel to top from.")
        val total = takes.sumOf { it.second }
        val to = topped.map { it to round3(total / topped.size) }
        takes.forEach { (v, a) -> c.checkSource(v, a) }
        to.forEach { (v, a) -> c.checkDestination(v, a, v.i("productId") ?: takes.first().first.i("productId")) }
        c.confirm()
        val p = store.product(to.first().first.i("productId"))
        recordJob(c, p, "Topping", "Topped ${to.joinToString { it.first.s("code")!! }} with ${num(total)} L from ${takes.joinToString { it.first.s("code")!! }}",
            takes.map { it.first to -it.second } + to, c.operationDate(p))
        obj("message" to "Topping saved.")
    }
    for (op in listOf("bottling", "bulkdispatch")) {
        get("$op/start") { c ->
            val p = productOf(c)
            opForm("vessels" to store.vesselsOf(p.i("id")).map { vesselUnit(it) },
                "fields" to listOf(field("dispatchDate", "datePicker", "Date", store.now()), field("reference", "singleText", "Reference")),
                // the details page knows unitsBottled and dispatchTo by their ids
                "unitsBottled" to field("unitsBottled", "number", if (op == "bottling") "Units bottled" else "Volume dispatched", unit = if (op == "bottling") "ea" else "L", mandatory = true,
                    extra = mapOf("fieldId" to "unitsBottled")),
                "dispatchTo" to field("dispatchTo", "liveSearch", if (op == "bottling") "Finished goods item" else "Customer", searchType = if (op == "bottling") "Stock" else "Grower",
                    selected = if (op == "bottling") store.stockItem("306")?.let { obj("id" to it["id"], "name" to it["name"]) } else null, extra = mapOf("fieldId" to "dispatchTo")))
        }
        post("$op/save") { c ->
            val rows = c.body.pickedRows("vessels").ifEmpty { c.reject("Choose the vessels.") }.map { r ->
                val v = vesselOf(c, r.asObj()?.get("vessel") ?: r)
                v to (amountOf(r.asObj(), "transferVolume", "amount", "volume") ?: v.d("volume") ?: 0.0)
            }
            val p = store.product(rows.first().first.i("productId")) ?: c.reject("${rows.first().first.s("code")} is empty.")
            rows.forEach { (v, a) -> c.checkSource(v, a) }
            val fields = c.body.l("fields")
            val units = (c.body["unitsBottled"] ?: fields.fieldNamed("unitsBottled")).let { fieldNumber(it) }
            if (op == "bottling" && (units == null || units <= 0)) c.reject("Enter the number of units bottled.")
            val total = rows.sumOf { it.second }
            if (op == "bottling" && units != null && total / units < 0.70) c.warn("LOW_FILL", "${num(total)} L for ${num(units)} units is less than 700 mL a unit.")
            c.confirm()
            val date = c.operationDate(p)
            if (op == "bottling" && units != null) {
                val item = (fieldRef(c.body["dispatchTo"] ?: fields.fieldNamed("dispatchTo"))?.s("id") ?: "306").let { store.stockItem(it) } ?: c.notFound("stock item")
                putStock(c, item, units, "Bottled from ${p.s("batchCode")}")
            }
            recordJob(c, p, if (op == "bottling") "Bottling" else "Bulk dispatch", "${num(total)} L from ${rows.joinToString { it.first.s("code")!! }}" +
                (if (op == "bottling") " into ${num(units)} units" else " dispatched"), rows.map { it.first to -it.second }, date)
            obj("message" to "Saved.")
        }
    }
    get("ferment-activity/start") { c ->
        val p = productOf(c)
        val last = p.objs("history").lastOrNull { it.s("operationName") == "Ferment activity" }
        opForm("productId" to p["id"],
            "activityDetails" to listOf(obj("field" to "Vessel", "value" to store.vesselsOf(p.i("id")).joinToString { it.s("code")!! }),
                obj("field" to "Volume", "value" to "${num(store.volumeOf(p.i("id")))} L")),
            "labAnalysis" to field("labAnalysis", "checkbox", "Record lab analysis", "true"),
            "productMetricDataList" to metricsWithResults(p.objs("results"), true).filter { it.s("name") in setOf("Baume", "Temperature") },
            "fermentStopped" to field("fermentStopped", "checkbox", "Ferment finished", "false"),
            "capManagement" to field("capManagement", "checkbox", "Cap management", "false"),
            "lastActivity" to last?.let { obj("name" to it["summary"], "dateText" to it["completedDateText"], "date" to it["completedDate"]) },
            "productTreatment" to field("productTreatment", "pickList", "Treatment", options = listOf(obj("id" to 1, "name" to "Aerate"), obj("id" to 2, "name" to "Cool"))),
            "duration" to field("duration", "durationPicker", "Duration", "0", "min"))
    }
    post("ferment-activity/save") { c ->
        val p = productOf(c)
        val date = c.operationDate(p)
        val added = if (c.body.l("metrics").isNotEmpty()) addResults(c, date) else emptyList()
        p["results"] = p.l("results").also { it.addAll(added) }
        // cap management is sent as true/false; its treatment and duration (minutes) go with it
        val cap = "cap management".takeIf { c.body["capManagement"] == true }?.let { listOfNotNull(it, fieldRef(c.body["productTreatment"])?.s("name"),
            fieldNumber(c.body["duration"])?.takeIf { d -> d > 0 }?.let { d -> "${num(d)} min" }).joinToString(" ") }
        val stopped = c.body["fermentStopped"].let { it == true || fieldValue(it).toString() == "true" }
        recordJob(c, p, "Ferment activity", listOfNotNull(cap, added.joinToString { r -> "${store.metric(r.i("metricId"))?.s("name")} ${r.s("value")}" }.ifEmpty { null },
            "ferment finished".takeIf { stopped }).joinToString("; ").ifEmpty { "Checked" }, emptyList(), date)
        if (stopped) p["state"] = "Wine"
        obj("message" to "Saved.")
    }
    get("press/start") { c ->
        val id = c.q("productId")?.toIntOrNull()
        val p = store.product(id)
        val source = p?.let { store.vesselsOf(it.i("id")).firstOrNull() }?.let { vesselUnit(it) }
            ?: store.block(id)?.let { b -> obj("vessel" to obj("id" to 0, "name" to "Fruit ${b.s("code")}"), "batch" to obj("id" to 0, "name" to b.s("name")),
                "vesselType" to obj("id" to 0, "name" to "Fruit", "code" to "OTHER"), "beverageType" to obj("id" to 2, "name" to "Juice"), "currentVolume" to 0.0, "unit" to "L") }
            ?: c.notFound("product $id")
        opForm("press" to field("press", "pickList", "Press", options = options("Press"), mandatory = true), "sourceVessel" to source,
            "lossReason" to field("lossReason", "pickList", "Loss reason", options = options("LossReason")),
            "beverageTypeOptions" to options("BeverageType"), "extractionTypeOptions" to options("ExtractionType"),
            "barrelFillTypeOptions" to options("BarrelFillType"), "taxClassOptions" to options("TaxClass"))
    }
    post("press/save") { c ->
        // the screen shows the press picker only when there is a choice; with one press, that one is used
        if (fieldRef(c.body["press"]) == null && store.lookup("Press").size != 1) c.reject("Choose a press.")
        val src = c.body["sourceVessels"].let { it.asObj() ?: it.asList().firstOrNull().asObj() }
        val from = src?.get("vessel")?.let { fieldRef(it) }?.let { store.vessel(it.i("id")) }
        val dests = c.body.objs("destinations").ifEmpty { c.reject("Choose where the pressings go.") }.map { d ->
            vesselOf(c, d["vessel"]) to (amountOf(d, "transferVolume", "amount", "volume") ?: c.reject("Enter the pressed volume."))
        }
        val total = dests.sumOf { it.second }
        from?.let { c.checkSource(it, total) }
        val p = store.product(from?.i("productId"))
        dests.forEach { (v, a) -> c.checkDestination(v, a, p?.i("id")) }
        c.confirm()
        recordJob(c, p, "Press", "Pressed ${num(total)} L to ${dests.joinToString { it.first.s("code")!! }}", listOfNotNull(from?.let { it to -total }) + dests, c.operationDate(p))
        obj("message" to "Press saved.")
    }
    get("product-import/start") { _ ->
        // the load-up's form: its fields shown under one heading, each labelled by its title
        fun f(name: String, type: String, title: String, value: Any? = null, unit: String? = null, mandatory: Boolean = false, options: List<J>? = null, searchType: String? = null) =
            field(name, type, title, value, unit, mandatory, options = options, searchType = searchType, extra = mapOf("groupKey" to "Wine"))
        val year = java.time.Year.now().value
        opForm("batch" to f("batch", "singleText", "Batch code", mandatory = true),
            "batchVintage" to f("batchVintage", "integerPicker", "Vintage", year, mandatory = true),
            "vintage" to f("vintage", "pickList", "Fruit vintage", options = (year downTo year - 9).map { obj("id" to it, "name" to it.toString()) }),
            "variety" to f("variety", "liveSearch", "Variety", searchType = "VARIETAL", mandatory = true),
            "region" to f("region", "liveSearch", "Region", searchType = "Region"),
            "fields" to listOf(f("colour", "pickList", "Colour", options = listOf(obj("id" to 1, "name" to "Red"), obj("id" to 2, "name" to "White"), obj("id" to 3, "name" to "Rose")), mandatory = true),
                f("description", "singleText", "Description")),
            "taxDetails" to obj("taxState" to f("taxState", "pickList", "Tax state", options = options("TaxState")),
                "taxClass" to f("taxClass", "pickList", "Tax class", options = options("TaxClass"))),
            "barrelTypes" to options("BarrelType"), "oakTypes" to options("OakType"), "volumeUnit" to "L",
            "barrelFillTypes" to store.lookup("BarrelFillType").map { obj("id" to it["id"], "name" to it["name"], "code" to it["code"], "additionalDetails" to obj("volumeFactor" to it["volumeFactor"])) })
    }
    post("product-import/save") { c -> obj("product" to productJson(wineLoadup(c))) }
    for (kind in listOf("barrel", "tank")) post("$kind/create") { c -> createVessels(c, kind) }

    // ---- lab requests --------------------------------------------------------------------------
    get("lab-request") { c ->
        val code = c.q("barcode") ?: ""
        val r = store.data.objs("labRequests").firstOrNull { it.s("requestId").equals(code, true) } ?: c.notFound("lab request $code")
        val p = store.product(r.i("product"))!!
        val v = store.vesselsOf(p.i("id")).firstOrNull()
        obj("labRequest" to obj("requestId" to r["requestId"], "taskId" to r["taskId"], "productId" to p["id"], "processId" to r["processId"],
            "canEdit" to (r["processId"] == null), "status" to obj("id" to 1, "code" to r["state"], "name" to r.s("state")!!.lowercase().replaceFirstChar { it.uppercase() }),
            "vessel" to v?.let { obj("id" to it["id"], "name" to it["code"], "type" to it["type"], "summary" to vesselSummary(it)) },
            "batch" to obj("id" to p["id"], "name" to p["batchCode"], "type" to "Wine", "summary" to p["description"]),
            "template" to obj("id" to 1, "name" to "Standard panel", "type" to "Template", "summary" to "${r.l("metrics").size} tests"),
            "productMetricDataList" to metricsWithResults(p.objs("results"), true).filter { m -> r.l("metrics").any { it.asInt() == m.i("id") } },
            "notes" to notesField(), "attachments" to emptyList<Any?>()))
    }
    post("lab-request/save") { c ->
        val r = store.data.objs("labRequests").firstOrNull { it.s("requestId") == c.body.s("requestId") || it.i("taskId") == c.body.i("taskId") }
            ?: c.notFound("lab request ${c.body["requestId"]}")
        if (r["processId"] != null) c.reject("Lab request ${r.s("requestId")} is already completed.")
        val p = store.product(r.i("product"))!!
        val added = addResults(c, store.now())
        p["results"] = p.l("results").also { it.addAll(added) }
        r["state"] = c.body.s("requestState") ?: "COMPLETED"
        if (r.s("state") != "DRAFT") r["processId"] = added.firstOrNull()?.get("processId") ?: store.nextId()
        recordJob(c, p, "Lab request", "${r.s("requestId")}: " + added.joinToString { x -> "${store.metric(x.i("metricId"))?.s("name")} ${x.s("value")}" }, emptyList())
        obj("processId" to r["processId"])
    }

    // ---- vessels: dip tables, details, barrel moves ------------------------------------------
    get("dips/{id}") { c ->
        val v = store.vessel(c.pi("id"))?.takeIf { it.i("height") != null } ?: c.notFound("dip table ${c.p("id")}")
        val height = v.i("height")!!.toDouble(); val cap = v.d("capacity")!!
        val levels = (0..(height / 50).toInt()).map { k -> (k * 50.0).coerceAtMost(height) }.plus(height).distinct()
            .map { t -> obj("tick" to t, "volume" to round3(cap * t / height)) }
        obj("tankId" to v["id"], "defaultCheckedName" to v["code"], "tankContents" to (store.product(v.i("productId"))?.s("batchCode") ?: "Empty"),
            "recordedVolume" to (v.d("volume") ?: 0.0), "unit" to "Litres", "unitAbbreviation" to "L", "tickResolution" to 1.0, "volumeResolution" to 1.0,
            "tankCapacity" to cap, "version" to (v.i("dipVersion") ?: 1), "dipLevels" to levels)
    }
    for ((path, type) in listOf("bins" to "BIN", "tanks" to "TANK", "tankers" to "TANKER", "barrels" to "BARREL", "barrel-groups" to "BARREL_GROUP"))
        get("vessel/$path/{id}", "v7") { c ->
            val v = (store.vessel(c.p("id").toIntOrNull()) ?: store.vesselByCode(c.p("id")))?.takeIf { it.s("type") == type } ?: c.notFound("$path ${c.p("id")}")
            obj("data" to vesselDetails(v))
        }
    get("barrelgroups/details/{id}") { c ->
        val g = store.vessel(c.pi("id"))?.takeIf { it.s("type") == "BARREL_GROUP" } ?: c.notFound("barrel group ${c.p("id")}")
        field(g.s("code")!!, "details", g.s("code")!!, canEdit = false, extra = mapOf("barrels" to store.barrelsOf(g.i("id")).map {
            obj("code" to it.s("code"), "amount" to "${num(it.d("volume"))} L · ${store.area(it.i("area"))?.s("name")} ${it.s("bay") ?: ""}/${it.s("stack") ?: ""}")
        }, "subTitle" to g["instructions"]))
    }
    get("mirevel/start") { c ->
        val p = productOf(c)
        val vs = store.vesselsOf(p.i("id")).filter { it.s("type") == "BARREL" }
        val groups = vs.mapNotNull { it.i("group") }.distinct().mapNotNull { store.vessel(it) }
        val here = vs.firstOrNull()?.let { store.area(it.i("area"))?.i("building") }
        opForm("vesselList" to vs.filter { it.i("group") == null }.map { vesselUnit(it) } + groups.map { g ->
            vesselUnit(g) + obj("currentVolume" to store.barrelsOf(g.i("id")).sumOf { it.d("volume") ?: 0.0 }, "batch" to obj("id" to p["id"], "name" to p["batchCode"]))
        }, "barrelGroupMap" to groups.associate { g -> g.s("id")!! to store.barrelsOf(g.i("id")).filter { it.i("productId") == p.i("id") }.map { vesselUnit(it) } },
            "building" to obj("selectedValues" to listOfNotNull(here?.let { obj("id" to it) }), "availableOptions" to store.buildings().map { obj("id" to it["id"], "name" to it["name"]) }),
            "detailList" to listOf(obj("field" to "Batch code", "value" to p["batchCode"]), obj("field" to "Barrels", "value" to vs.size.toString())),
            "allowPartialBarrelsMove" to true)
    }
    post("mirevel/save") { c ->
        val moves = c.body.objs("moveRequests").ifEmpty { c.reject("Choose the barrels to move.") }
        moves.forEach { m ->
            val loc = m.o("storageLocationDetails")?.objs("locations")?.firstOrNull() ?: c.reject("Choose where the barrels go.")
            val area = store.area(loc.o("storageArea")?.i("id")) ?: c.reject("Choose a storage area.")
            val barrels = m.objs("movedVessels").flatMap { mv -> store.vessel(mv.i("id"))?.let { v -> if (v.s("type") == "BARREL_GROUP") store.barrelsOf(v.i("id")) else listOf(v) } ?: c.notFound("vessel ${mv["id"]}") }
            if (barrels.isEmpty()) c.reject("Choose the barrels to move.")
            val building = m.o("storageLocationDetails")?.o("building")?.i("id")
            if (building != null && building != area.i("building")) c.warn("OTHER_BUILDING", "${area.s("name")} is not in ${store.building(building)?.s("name")}.")
            c.confirm()
            barrels.forEach { b -> b["area"] = area["id"]; b["bay"] = loc.s("bay") ?: b["bay"] }
            barrels.mapNotNull { store.product(it.i("productId")) }.distinct().forEach { p ->
                recordJob(c, p, "Barrel move", "${barrels.size} barrel(s) to ${area.s("name")} ${loc.s("bay") ?: ""}".trim(), emptyList(), c.operationDate(p))
            }
        }
        obj("message" to "Barrels moved.")
    }
    post("operation/barrels-movements", "v7") { c -> barrelMoves(c) }
}

private operator fun J.plus(other: Map<String, Any?>): J = linkedMapOf<String, Any?>().also { it.putAll(this); it.putAll(other) }
private operator fun J.minus(key: String): J = linkedMapOf<String, Any?>().also { it.putAll(this); it.remove(key) }

fun NorvanoServer.noteJson(n: J): J = obj("id" to n["id"], "detail" to n["detail"], "who" to n["who"], "date" to n["date"],
    "dateText" to store.timeText(n["date"].asLong()), "attachments" to n.l("attachments"), "container" to n["container"]?.let { obj("id" to it) })

private fun additiveRow(): J = obj(
    "additive" to field("additive", "liveSearch", "Additive", searchType = "Additive", mandatory = true),
    "rateOfAdd" to field("rateOfAdd", "number", "Rate", unit = "g/L"), "rateUnit" to field("rateUnit", "pickList", "Rate unit",
        options = listOf(obj("id" to 1, "name" to "g/L"), obj("id" to 2, "name" to "mg/L"))),
    "amount" to field("amount", "number", "Amount", unit = "kg", mandatory = true),
    "location" to field("location", "liveSearch", "Location", searchType = "StorageArea"), "lot" to field("lot", "liveSearch", "Lot", searchType = "StockItemBatch"))

/** New results from body.metrics [{metricId, value}], a blank value skipped: out of range is a warning, not a number an error. */
fun NorvanoServer.addResults(c: Call, date: Long): List<J> {
    val metrics = c.body.objs("metrics").filter { !it.s("value").isNullOrBlank() }.ifEmpty { c.reject("Enter a result.") }
    val processId = store.nextId()
    val out = metrics.map { m ->
        val metric = store.metric(m.i("metricId")) ?: c.notFound("metric ${m["metricId"]}")
        val value = m.s("value")!!.trim()
        val x = value.toDoubleOrNull() ?: c.reject("${metric.s("name")}: \"$value\" is not a number.")
        if (x < (metric.d("minVal") ?: x) || x > (metric.d("maxVal") ?: x))
            c.warn("OUT_OF_RANGE_${metric["id"]}", "${metric.s("name")} $value ${metric.s("unit")} is outside ${num(metric.d("minVal"))}–${num(metric.d("maxVal"))}.")
        obj("metricId" to metric["id"], "value" to value, "date" to date, "resultId" to store.nextId(), "processId" to processId)
    }
    if (date > store.now() + 60_000) c.reject("A result can't be dated in the future.")
    c.confirm()
    return out
}

fun NorvanoServer.editResults(c: Call, results: List<J>) {
    c.body.objs("metrics").forEach { m ->
        val r = results.firstOrNull { it.i("processId") == m.i("processId") && it.i("metricId") == m.i("metricId") } ?: c.notFound("result ${m["processId"]}")
        val value = m.s("value")?.trim()
        if (value?.toDoubleOrNull() == null) c.reject("\"$value\" is not a number.")
        r["value"] = value
    }
}

fun Call.reverseResults(results: List<J>): MutableList<Any?> {
    val gone = body.objs("metrics").map { m -> results.firstOrNull { it.i("processId") == m.i("processId") && it.i("metricId") == m.i("metricId") } ?: notFound("result ${m["processId"]}") }
    return results.filter { it !in gone }.toMutableList()
}

private fun NorvanoServer.wineLoadup(c: Call): J {
    val fields = c.body.l("fields")
    val code = fieldValue(fields.fieldNamed("batch"))?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: c.reject("Enter a batch code.")
    if (store.products().any { it.s("batchCode").equals(code, true) }) c.reject("Batch code $code already exists.")
    // the composition comes as pick lists under the fieldId of its form field: [{id, name, amount (%)}]
    fun parts(name: String) = fields.mapNotNull { it.asObj() }.firstOrNull { it.i("fieldId") == (name.hashCode() and 0xFFFFF) }?.objs("selectedValues").orEmpty()
        .map { obj("key" to it.s("name"), "value" to (it.d("amount") ?: 0.0)) }.sortedByDescending { it.d("value") }
    val varieties = parts("variety").ifEmpty { c.reject("Enter the variety composition.") }
    if (listOf("vintage", "variety", "region").any { k -> parts(k).let { it.isNotEmpty() && Math.abs(it.sumOf { e -> e.d("value")!! } - 100.0) > 0.001 } })
        c.reject("A composition must total 100%.")
    val variety = varieties.first().s("key")
    val vesselField = c.body.o("vessels")
    val refs = (vesselField?.l("selectedValues")?.mapNotNull { it.asObj() }.orEmpty() + vesselField?.l("vessels")?.mapNotNull { it.asObj() }.orEmpty())
        .ifEmpty { listOfNotNull(fieldRef(vesselField)) }.ifEmpty { c.reject("Choose the vessels.") }
    val volume = fieldNumber(fields.fieldNamed("volume"))
    val rows = refs.map { r ->
        val v = store.vessel(r.i("id")) ?: store.vesselByCode(r.s("code") ?: r.s("name")) ?: c.notFound("vessel ${r["id"]}")
        // a barrel comes by its fill type: its capacity times the fill type's volume factor
        val filled = store.lookup("BarrelFillType").firstOrNull { it.s("name") == r.s("fillType") }?.d("volumeFactor")?.let { f -> (v.d("capacity") ?: 0.0) * f }
        v to (r.d("amount") ?: r.d("volume") ?: filled ?: volume?.div(refs.size) ?: c.reject("Enter the volume."))
    }
    rows.forEach { (v, a) -> if (v.i("productId") != null) c.reject("${v.s("code")} is not empty."); c.checkDestination(v, a, null) }
    c.confirm()
    val p = obj("id" to store.nextId(), "batchCode" to code, "description" to (fieldValue(fields.fieldNamed("description"))?.toString()?.ifBlank { null } ?: "$variety load-up"),
        "colour" to (fieldRef(fields.fieldNamed("colour"))?.s("name") ?: fieldValue(fields.fieldNamed("colour"))?.toString() ?: "Red"), "state" to "Wine",
        "vintage" to (fieldValue(fields.fieldNamed("batchVintage")).asInt() ?: parts("vintage").firstOrNull()?.s("key").asInt() ?: java.time.Year.now().value), "variety" to variety,
        "region" to parts("region").firstOrNull()?.s("key"), "tags" to mutableListOf<Any?>(),
        "props" to obj(), "composition" to varieties.toMutableList<Any?>(), "results" to mutableListOf<Any?>(),
        "notes" to mutableListOf<Any?>(), "history" to mutableListOf<Any?>())
    store.list("products").add(p)
    recordJob(c, p, "Wine load-up", "Loaded ${num(rows.sumOf { it.second })} L into ${rows.joinToString { it.first.s("code")!! }}", rows, c.operationDate(null))
    return p
}

private fun NorvanoServer.createVessels(c: Call, kind: String): J {
    val capacity = c.body.d("capacity")?.takeIf { it > 0 } ?: c.reject("Enter the capacity.")
    val count = (c.body.i("count") ?: 1).coerceAtLeast(1)
    // a tank comes by its name (the code typed in the form), a barrel by its code, or by the prefix of the codes made for it
    val typed = (c.body.s("code") ?: c.body.s("name"))?.trim()?.takeIf { it.isNotEmpty() }
    val prefix = typed?.takeIf { c.body.b("autoCreateCode") } ?: if (kind == "tank") "T" else "B"
    val given = typed?.takeIf { !c.body.b("autoCreateCode") }
    val codes = if (given != null) (0 until count).map { if (count == 1) given else "$given-${it + 1}" }
        else generateSequence(1) { it + 1 }.map { prefix + it.toString().padStart(3, '0') }.filter { store.vesselByCode(it) == null }.take(count).toList()
    codes.forEach { if (store.vesselByCode(it) != null) c.reject("A vessel with code $it already exists.") }
    val made = codes.map { code ->
        obj("id" to store.nextId(), "code" to code, "name" to (c.body.s("name") ?: code), "type" to kind.uppercase(), "capacity" to capacity, "volume" to 0.0,
            "area" to (if (kind == "tank") 11 else 13), "oakType" to store.lookup("OakType").firstOrNull { it.i("id") == c.body.i("oakTypeId") }?.s("name"),
            "year" to c.body.i("year"), "barrelType" to c.body.i("barrelTypeId"), "sanitation" to "Clean", "qr" to c.body.b("createQRCodes"))
            .also { if (kind == "tank") { it["height"] = 2500; it["dipVersion"] = 1 }; store.list("vessels").add(it) }
    }
    return obj("id" to made.first()["id"], "name" to made.first()["code"], "message" to "${made.size} ${kind}(s) created.",
        "vesselDetails" to made.map { obj("id" to it["id"], "name" to it["code"]) })
}

private fun NorvanoServer.vesselDetails(v: J): J {
    val area = store.area(v.i("area"))
    val building = obj("name" to store.building(area?.i("building"))?.s("name"))
    val capacity = obj("value" to v["capacity"], "unit" to "L")
    val owner = obj("name" to store.data["companyName"])
    val sanitation = v.s("sanitation")?.let { obj("localizedName" to it) }
    return when (v.s("type")) {
        "BARREL_GROUP" -> {
            val barrels = store.barrelsOf(v.i("id"))
            obj("id" to v["id"], "name" to v["code"], "barrels" to barrels.map { b ->
                obj("id" to b["id"], "name" to b["code"], "code" to b["code"], "capacity" to obj("value" to b["capacity"], "unit" to "L"),
                    "volume" to obj("value" to b["volume"], "unit" to "L"), "batchCode" to store.product(b.i("productId"))?.get("batchCode"))
            }, "locations" to barrels.map { b -> obj("storageArea" to obj("name" to store.area(b.i("area"))?.s("name")), "aisle" to b["bay"], "stack" to b["stack"], "toStack" to b["stack"]) }.distinct(),
                "instructions" to v["instructions"])
        }
        "BARREL" -> obj("id" to v["id"], "name" to v["code"], "code" to v["code"], "capacity" to capacity, "volume" to obj("value" to v["volume"], "unit" to "L"),
            "owner" to owner, "wineryBuilding" to building, "sanitationState" to sanitation, "cooper" to obj("name" to v["cooper"]), "forest" to obj("name" to v["forest"]),
            "oakType" to obj("localizedName" to v["oakType"]), "seasoning" to obj("localizedName" to v["seasoning"]), "year" to v["year"],
            "brand" to v["brand"], "toasting" to v["toasting"], "usageCounter" to v["usageCounter"],
            "lastContained" to obj("name" to store.product(v.i("productId"))?.get("description")),
            "location" to obj("storageArea" to obj("name" to area?.s("name")), "aisle" to v["bay"], "stack" to v["stack"], "toStack" to v["stack"]))
        "BIN" -> obj("name" to v["code"], "capacity" to capacity, "brand" to v["brand"], "owner" to owner, "wineryBuilding" to building,
            "maxBottles" to v["maxBottles"], "sanitationState" to sanitation)
        else -> obj("name" to v["code"], "capacity" to capacity, "brand" to v["brand"], "owner" to owner, "wineryBuilding" to building, "sanitationState" to sanitation)
    }
}

/** v7 barrel moves: 400 for a bad request, 422 for confirmations (resent with their codes in userActions). */
private fun NorvanoServer.barrelMoves(c: Call): Any {
    fun fail(code: Int, errors: List<J>): Nothing = throw Fail(code, errors.first().s("message")!!, obj("errors" to errors))
    val confirmed = c.body.l("userActions").map { it.toString() }.toSet()
    val movements = c.body.objs("movements").ifEmpty { fail(400, listOf(obj("code" to "NO_MOVEMENTS", "message" to "No barrels to move.", "detail" to "movements is empty"))) }
    val plan = movements.flatMap { m ->
        val vessel = store.vessel(m.o("vessel")?.i("id")) ?: fail(400, listOf(obj("code" to "UNKNOWN_VESSEL", "message" to "Unknown vessel.", "detail" to "vessel ${m.o("vessel")?.get("id")}")))
        m.objs("newStorageAreas").flatMap { a ->
            val area = store.area(a.o("newStorageArea")?.i("id")) ?: fail(400, listOf(obj("code" to "UNKNOWN_AREA", "message" to "Unknown storage area.", "detail" to "storage area ${a.o("newStorageArea")?.get("id")}")))
            val barrels = if (vessel.s("type") == "BARREL_GROUP") store.barrelsOf(vessel.i("id")).filter { b -> a.s("vesselToMoveCode")?.let { b.s("code") == it } ?: true } else listOf(vessel)
            barrels.map { Triple(it, area, a) }
        }
    }
    val issues = plan.mapNotNull { (b, area, a) ->
        val taken = store.vessels().any { o -> o != b && o.s("type") == "BARREL" && o.i("area") == area.i("id") && o.s("bay") == a.s("bay") && o.s("stack") == (a.s("stack") ?: o.s("stack")) && a.s("bay") != null }
        obj("code" to "POSITION_TAKEN_${b["code"]}", "message" to "${area.s("name")} ${a.s("bay")}/${a.s("stack") ?: ""} already holds a barrel; move ${b.s("code")} there anyway?",
            "detail" to "${b.s("code")}").takeIf { taken && it["code"] !in confirmed }
    }
    if (issues.isNotEmpty()) fail(422, issues)
    plan.forEach { (b, area, a) -> b["area"] = area["id"]; b["bay"] = a["bay"] ?: b["bay"]; b["stack"] = a["stack"] ?: b["stack"] }
    plan.mapNotNull { store.product(it.first.i("productId")) }.distinct().forEach { p ->
        recordJob(c, p, "Barrel move", "${plan.size} barrel(s) to ${plan.map { it.second.s("name") }.distinct().joinToString()}" +
            (c.body.s("operatorNotes")?.let { " — $it" } ?: ""), emptyList())
    }
    return Raw(204, ByteArray(0), NorvanoServer.JSON)
}
