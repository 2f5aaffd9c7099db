// stubs/server (the app's back-end stand-in): the vineyard and vintage — blocks (every tab reads
// the whole block), block creation, location and field edits, samples, assessments, bookings and
// the harvest calendar, fruit intake (normal and bin mode, suspend, delete, correct), delivery
// dockets, and fruit processing (extraction) that turns received parcels into juice in vessels.
package norvano.server

private fun NorvanoServer.lookupName(type: String, id: Int?) = store.lookup(type).firstOrNull { it.i("id") == id }?.s("name") ?: ""

private fun NorvanoServer.samplingYear(): Int = store.data.i("samplingYear") ?: java.time.Year.now().value

fun NorvanoServer.blockJson(b: J): J {
    val id = b.i("id")
    val year = b.i("vintage") ?: samplingYear()
    val parcels = b.objs("parcels")
    val bookings = store.bookings().filter { it.i("block") == id }
    val samples = b.objs("samples")
    val values = b.o("fieldValues") ?: obj()
    fun pair(name: String, value: String?, type: String = "number") =
        obj("field" to name, "value" to (value ?: "–"), "canEdit" to true, "editableFieldType" to type, "fieldGroup" to "Spacing", "subText" to (value ?: ""))
    val assessment = b.objs("assessments").maxByOrNull { it["date"].asLong() ?: 0 }
    return obj(
        "id" to id, "name" to b["name"], "code" to b["code"],
        "variety" to obj("title" to "Variety", "value" to lookupName("VARIETAL", b.i("variety"))),
        "region" to obj("title" to "Region", "value" to lookupName("Region", b.i("region"))),
        "grower" to obj("title" to "Grower", "value" to lookupName("Grower", b.i("grower"))),
        "vineyard" to obj("title" to "Vineyard", "value" to lookupName("Vineyard", b.i("vineyard"))),
        "phoneNumbers" to listOfNotNull(b.o("phone")),
        "addresses" to listOfNotNull(b.o("address")?.let { a -> obj("title" to (a["title"] ?: b["name"]), "addressText" to a["addressText"], "latitude" to a["latitude"],
            "longitude" to a["longitude"], "backgroundColour" to "#2E7D32", "foregroundColour" to "#FFFFFF", "description" to b["name"], "addressType" to (a["addressType"] ?: "Block")) }),
        "summaryData" to listOf(obj("vintage" to "$year", "estimate" to (assessment == null), "fieldPairs" to listOf(
            obj("fieldId" to 1, "fieldName" to "Estimated yield (t)", "fieldType" to "number", "canEdit" to true,
                "value" to (values.s("1") ?: assessment?.d("producingForecast")?.let { num(it) })),
            obj("fieldId" to 2, "fieldName" to "Expected harvest", "fieldType" to "datePicker", "canEdit" to true,
                "value" to (values.s("2")?.toLongOrNull() ?: assessment?.get("expectedHarvestDate").asLong())),
            obj("fieldName" to "Received", "fieldType" to "number", "value" to num(parcels.sumOf { it.d("weight") ?: 0.0 }), "unit" to "t", "canEdit" to false)),
            "recentLabResults" to latestOf(samples))),
        "detailData" to listOf(obj("field" to "Code", "value" to b["code"], "canEdit" to false), obj("field" to "Rows", "value" to b.s("rows"), "canEdit" to false),
            pair("Row spacing (m)", values.s("3")), pair("Vine spacing (m)", values.s("4"))) + b.objs("extraDetails"),
        "labResults" to metricsWithResults(samples.filter { (it.i("year") ?: year) == year }, true),
        "bookings" to bookings.map { bookingSummary(it) },
        "assessmentSummaries" to b.objs("assessments").sortedByDescending { it["date"].asLong() }.map { a ->
            obj("assessmentId" to a["id"], "assessedBy" to obj("name" to a["assessedBy"]), "name" to a["name"], "assessmentDate" to a["date"],
                "summary" to a["summary"], "comments" to a["comments"], "canView" to true, "viewEndpoint" to link("block-assessments/view"),
                "attachmentCount" to a.l("attachments").size, "vintage" to "${a.i("vintage") ?: year}")
        },
        "inProgressList" to intakeList().filter { it.i("blockId") == id && it.s("state") == "suspended" }.map { op ->
            obj("taskId" to op["taskId"], "weightText" to "${num(op.d("net") ?: 0.0)} t", "scheduledDate" to op["date"], "scheduledDateString" to store.dateText(op["date"].asLong()),
                "workOrderNumber" to (op["workOrder"] ?: ""), "truckNo" to op["truckRego"], "resumeEndpoint" to link("intake/view/${op["operationId"]}"))
        },
        "readyToProcessList" to parcels.filter { it.s("status") == "ready" }.map { parcelJson(it) },
        "completedList" to parcels.filter { it.s("status") == "completed" }.map { parcelJson(it) },
        "canEditReceived" to true, "canResumeReceived" to true, "units" to "t",
        "summaryEndpoint" to link("blocks/summary/$id"), "detailsEndpoint" to link("blocks/details/$id"), "labsEndpoint" to link("blocks/labs/$id"),
        "bookingsEndpoint" to link("blocks/bookings/$id"), "receivedFruitEndpoint" to link("blocks/received/$id"), "assessmentsEndpoint" to link("blocks/assessments/$id"),
        "canAddLabResult" to true, "canReceiveFruit" to true, "canCreateBooking" to true, "canProcessFruit" to parcels.any { it.s("status") == "ready" },
        "canAddAssessment" to true, "nextYear" to year + 1, "parcelsCount" to parcels.size, "bookingsCount" to bookings.size,
        "canStartSamplingForNextYear" to (samplingYear() <= year), "samplingSeasonVintage" to samplingYear(),
        "canEditTags" to true, "tags" to tagList(b))
}

private fun NorvanoServer.latestOf(results: List<J>) = metricsWithResults(results, false).map { m -> m.also { it["measurements"] = it.l("measurements").take(1) } }

private fun NorvanoServer.parcelJson(p: J): J {
    val booking = store.booking(p.i("booking"))
    return obj("operationId" to (p["operationId"] ?: p["id"]), "parcelId" to p["id"], "receivedWeightValue" to (p.d("weight") ?: 0.0),
        "remainingWeightValue" to (if (p.s("status") == "ready") p.d("weight") else 0.0), "receivedWeightText" to "${num(p.d("weight"))} t",
        "remainingWeightText" to (if (p.s("status") == "ready") "${num(p.d("weight"))} t" else "0 t"), "dateReceived" to (p["date"].asLong() ?: store.now()),
        "dateReceivedText" to store.dateText(p["date"].asLong()), "docketNumber" to "D-${p["id"]}", "bookingNumber" to (booking?.s("number") ?: ""),
        "viewEndpoint" to link(p["operationId"]?.let { "intake/view/$it" } ?: "blocks/received/${p["block"]}"))
}

fun NorvanoServer.intakes(): MutableList<Any?> = store.list("intakes")
private fun NorvanoServer.intakeList() = intakes().mapNotNull { it.asObj() }

/** The booking statuses by the codes the harvest calendar's filter sends, with the words it shows for them. */
private val bookingStatuses = linkedMapOf("SCHEDULED" to "Proposed", "CONFIRMED" to "Confirmed", "UNDERWAY" to "Accepted", "COMPLETED" to "Finished")
fun J.statusName() = bookingStatuses[s("status")] ?: s("status")

fun NorvanoServer.bookingSummary(bk: J): J {
    val b = store.block(bk.i("block"))
    val received = bk.d("received") ?: 0.0
    return obj("bookingId" to bk["id"], "bookingNumber" to bk["number"], "blockName" to b?.get("name"), "growerName" to lookupName("Grower", b?.i("grower")),
        "vineyardName" to lookupName("Vineyard", b?.i("vineyard")), "varietyName" to lookupName("VARIETAL", b?.i("variety")), "status" to bk["status"],
        "statusDisplay" to bk.statusName(), "startDate" to bk["date"], "dayText" to store.dateText(bk["date"].asLong()), "timingText" to "09:00",
        "duration" to 240, "expected" to bk["expected"], "expectedLoads" to bk.i("loads"), "loadsMade" to (bk.i("loadsMade") ?: 0),
        "loadSummary" to "${bk.i("loadsMade") ?: 0} of ${bk.i("loads")} loads", "received" to received.toInt(),
        "tonnageSummary" to "${num(received)} of ${num(bk.d("expected"))} t", "weightUnit" to "t", "detailEndpoint" to link("bookings/detail/${bk["id"]}"))
}

fun NorvanoServer.bookingJson(bk: J): J {
    val b = store.block(bk.i("block"))
    val done = bk.s("status") == "COMPLETED"
    return obj("id" to bk["id"], "blockId" to bk["block"], "year" to (b?.i("vintage") ?: java.time.Year.now().value), "canEdit" to !done, "canReceive" to !done,
        "bookingNumber" to (bk["number"] ?: ""), "blockName" to (b?.s("name") ?: ""),
        "bookingDetails" to listOf(obj("field" to "Block", "value" to b?.s("name")), obj("field" to "Status", "value" to bk.statusName()),
            obj("field" to "Received", "value" to "${num(bk.d("received") ?: 0.0)} t")),
        "fields" to bookingFields(bk),
        "startReceiveEndpoint" to bk["id"]?.let { link("intake/start?blockId=${bk["block"]}&bookingId=$it&mode=normalMode") })
}

private fun NorvanoServer.bookingFields(bk: J) = listOf(
    field("block", "liveSearch", "Block", searchType = "Block", mandatory = true, selected = store.block(bk.i("block"))?.let { obj("id" to it["id"], "name" to it["name"]) }),
    field("date", "datePicker", "Date", bk["date"], mandatory = true, extra = mapOf("dateValue" to bk["date"])),
    field("expected", "number", "Expected tonnes", bk.d("expected") ?: bk.i("expected")?.toDouble(), "t", mandatory = true),
    field("loads", "integerPicker", "Loads", bk.i("loads") ?: 1),
    bookingStatuses.entries.mapIndexed { i, (code, name) -> obj("id" to i + 1, "name" to name, "code" to code) }.let { options ->
        field("status", "pickList", "Status", options = options, selected = options.firstOrNull { it["code"] == bk["status"] } ?: options.first()) },
    field("notes", "multilineText", "Notes", bk["notes"]))

/** The one weighbridge: the unit it weighs in, its factor to that unit and its load limit, as a scale option's details. */
private fun weighbridge() = obj("id" to 1, "name" to "Weighbridge 1", "additionalDetails" to obj("weightUnit" to "t", "unitFactor" to "1", "maxLoad" to "40"))

/** The weighbridge form of an intake (Operation2). */
private fun NorvanoServer.intakeJson(op: J): J {
    val b = store.block(op.i("blockId"))
    val bin = op.s("mode") == "binMode"
    return obj("operationId" to op["operationId"], "taskId" to op["taskId"], "blockId" to op["blockId"], "bookingId" to op["bookingId"],
        "canEdit" to (op.s("state") != "submitted" || true), "canDelete" to (op.s("state") != "submitted"), "blockName" to b?.get("name"), "mode" to op["mode"],
        "receivalDetails" to listOf(obj("field" to "Block", "value" to (b?.s("name") ?: "–")), obj("field" to "Variety", "value" to lookupName("VARIETAL", b?.i("variety"))),
            obj("field" to "Booking", "value" to (store.booking(op.i("bookingId"))?.s("number") ?: "–"))),
        "binFields" to (if (bin) op.l("bins").ifEmpty { listOf(obj()) }.map { bn -> bn.asObj()!!.let { g ->
            obj("bin" to field("bin", "liveSearch", "Bin", searchType = "Bin", mandatory = true, selected = g.o("bin") ?: obj("id" to 20, "name" to "BIN1", "code" to "BIN1")), "noOfBins" to field("noOfBins", "integerPicker", "Bins", g.i("noOfBins") ?: 1),
                "gross" to field("gross", "number", "Gross", g.d("gross"), "t"), "tare" to field("tarePerBin", "number", "Tare per bin", g.d("tarePerBin") ?: 0.05, "t"),
                "tarePerBin" to field("tarePerBin", "number", "Tare per bin", g.d("tarePerBin") ?: 0.05, "t"), "net" to field("net", "number", "Net", g.d("net"), "t", canEdit = false)) } } else null),
        "fruitColor" to (if (lookupName("VARIETAL", b?.i("variety")) == "Chardonnay") "#F2E394" else "#8B1A2B"),
        "block" to field("block", "liveSearch", "Block", searchType = "Block", mandatory = true, selected = b?.let { obj("id" to it["id"], "name" to it["name"]) }),
        "gross" to field("gross", "number", "Gross", op.d("gross"), "t", mandatory = !bin), "tare" to field("tare", "number", "Tare", op.d("tare"), "t", mandatory = !bin),
        "net" to field("net", "number", "Net", op.d("net"), "t", canEdit = false),
        "scale" to weighbridge().let { w -> field("scale", "pickList", "Weighbridge", options = listOf(w), selected = w) },
        "truckRego" to field("truckRego", "singleText", "Truck", op["truckRego"]),
        "fields" to listOf(field("docket", "singleText", "Docket number", op["docket"]), field("mog", "number", "MOG", op.d("mog"), "%")),
        "attachments" to op.l("attachments"), "notes" to notesField(op.s("notes") ?: ""), "defaultTareUnit" to "t", "defaultWeightUnit" to "t",
        "operationDate" to op["date"])
}

private fun NorvanoServer.extractionJson(c: Call, blocks: List<J>, parcelIds: List<Int>, job: J?): J {
    val ready = blocks.flatMap { b -> b.objs("parcels").filter { it.s("status") == "ready" }.map { b to it } }
        .filter { parcelIds.isEmpty() || it.second.i("id") in parcelIds }
    if (ready.isEmpty()) c.reject("No received fruit is ready to process.")
    val b = ready.first().first
    val booking = store.booking(ready.first().second.i("booking"))
    return opForm("taskId" to (job?.get("id") ?: store.nextId()), "weightUnit" to "t", "extractionTypeOptions" to options("ExtractionType"),
        "beverageTypeOptions" to options("BeverageType"),
        "parcels" to ready.map { (bl, p) -> obj("parcelId" to p["id"], "availableWeight" to (p.d("weight") ?: 0.0), "crushWeight" to (p.d("weight") ?: 0.0),
            "receivedDate" to (p["date"].asLong() ?: store.now()), "docketNumber" to "D-${p["id"]}", "bookingNumber" to (store.booking(p.i("booking"))?.s("number") ?: ""),
            "unit" to "t", "blockName" to bl["name"], "varietyName" to lookupName("VARIETAL", bl.i("variety")), "regionName" to lookupName("Region", bl.i("region")),
            "beverageTypeColour" to "#8B1A2B", "beverageTypeId" to 2, "beverageTypeName" to "Juice") },
        "workOrderCode" to job?.let { j -> store.workOrders().firstOrNull { w -> w.objs("jobs").contains(j) }?.get("code") }, "jobNumber" to job?.get("number"),
        "jobIdentifier" to job?.let { "J${it["id"]}" }, "blockId" to b["id"], "bookingId" to booking?.get("id"), "bookingNumberText" to booking?.get("number"),
        "blockName" to b["name"], "instructionText" to (job?.s("summary") ?: "Crush and destem; press to the chosen tanks."), "volumeUnit" to "L", "extractionRateUnit" to "L/t",
        "fields" to listOf(field("extractionType", "pickList", "Extraction type", options = options("ExtractionType"), mandatory = true),
            field("crushLoad", "singleText", "Crush load")),
        "additives" to emptyList<Any?>(), "destinations" to emptyList<Any?>(),
        "plannedExtractionDetails" to obj("bookings" to listOfNotNull(booking?.let { obj("blockId" to b["id"], "processAmountInstruction" to "Process ${num(ready.sumOf { it.second.d("weight") ?: 0.0 })} t") }),
            "crushLoad" to obj("id" to 1, "name" to "Crush load 1")))
}

/** The weights of an intake form as sent: gross, tare, net, truck (normal mode), bins (bin mode). */
private fun NorvanoServer.readIntake(c: Call, op: J) {
    val fields = c.body.l("fields")
    fun num(name: String) = (c.body[name] ?: fields.fieldNamed(name))?.let { fieldNumber(it) }
    c.body.i("blockId")?.let { op["blockId"] = it } ?: fieldRef(fields.fieldNamed("block") ?: c.body["block"])?.i("id")?.let { op["blockId"] = it }
    c.body.i("bookingId")?.let { op["bookingId"] = it }
    if (c.body.s("mode") == "binMode" || c.body.l("binFields").isNotEmpty()) {
        op["mode"] = "binMode"
        op["bins"] = c.body.objs("binFields").map { g ->
            val n = fieldNumber(g["noOfBins"]) ?: 1.0; val gross = fieldNumber(g["gross"]) ?: 0.0; val tare = fieldNumber(g["tarePerBin"] ?: g["tare"]) ?: 0.0
            obj("bin" to fieldRef(g["bin"]), "noOfBins" to n.toInt(), "gross" to gross, "tarePerBin" to tare, "net" to round3(gross - n * tare))
        }
        op["gross"] = op.objs("bins").sumOf { it.d("gross") ?: 0.0 }; op["net"] = round3(op.objs("bins").sumOf { it.d("net") ?: 0.0 })
        op["tare"] = round3(op.d("gross")!! - op.d("net")!!)
    } else {
        num("gross")?.let { op["gross"] = it }; num("tare")?.let { op["tare"] = it }
        op["net"] = num("nett") ?: num("net")?.takeIf { op["gross"] == null } ?: op.d("gross")?.let { g -> round3(g - (op.d("tare") ?: 0.0)) }
    }
    fieldValue(fields.fieldNamed("truckRego") ?: c.body["truckRego"])?.let { op["truckRego"] = it.toString() }
    fieldValue(fields.fieldNamed("docket"))?.let { op["docket"] = it.toString() }
    op["notes"] = c.body["notes"].let { if (it is Map<*, *>) fieldValue(it) else it }?.toString()
    op["attachments"] = attachments(c.body.l("attachments"))
    c.body["operationDate"].asLong()?.let { op["date"] = it }
}

fun NorvanoServer.vineyardRoutes() {
    // ---- blocks --------------------------------------------------------------------------------
    get("blocks/{tab}/{id}") { c ->
        if (c.p("tab") !in setOf("summary", "details", "bookings", "labs", "received", "assessments")) c.notFound("block tab ${c.p("tab")}")
        obj("block" to blockJson(store.block(c.pi("id")) ?: c.notFound("block ${c.p("id")}")))
    }
    get("blocks/start") { _ ->
        obj("id" to null, "name" to field("name", "singleText", "Block name", mandatory = true), "numberOfRows" to field("noOfRows", "number", "Rows"),
            "variety" to field("variety", "liveSearch", "Variety", searchType = "VARIETAL", mandatory = true),
            "grower" to field("grower", "liveSearch", "Grower", searchType = "Grower", mandatory = true),
            "vineyard" to field("vineyard", "liveSearch", "Vineyard", searchType = "Vineyard", mandatory = true),
            "region" to field("region", "liveSearch", "Region", searchType = "Region"),
            "extraDetails" to listOf(field("code", "singleText", "Block code"), field("vintage", "integerPicker", "Vintage", java.time.Year.now().value)))
    }
    post("blocks/save") { c ->
        val f = c.body.l("fields").ifEmpty { c.body.entries.map { (k, v) -> (v.asObj() ?: obj("value" to v)).also { it.putIfAbsent("fieldName", k) } } }
        val name = fieldValue(f.fieldNamed("name"))?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: c.reject("Enter the block name.")
        if (store.blocks().any { it.s("name").equals(name, true) }) c.reject("A block named $name already exists.")
        fun ref(vararg n: String, required: Boolean = true) = fieldRef(f.fieldNamed(*n))?.i("id") ?: if (required) c.reject("Choose the ${n.first()}.") else null
        val b = obj("id" to store.nextId(), "name" to name, "code" to (fieldValue(f.fieldNamed("code"))?.toString() ?: name.take(3).uppercase()),
            "variety" to ref("variety", "variety:Varietal"), "grower" to ref("grower", "grower:Grower"), "vineyard" to ref("vineyard", "vineyard:Vineyard"),
            "region" to ref("region", "region:Region", required = false), "rows" to fieldValue(f.fieldNamed("noOfRows", "numberOfRows")).asInt(),
            "vintage" to (fieldValue(f.fieldNamed("vintage")).asInt() ?: java.time.Year.now().value), "tags" to mutableListOf<Any?>(),
            "samples" to mutableListOf<Any?>(), "assessments" to mutableListOf<Any?>(), "parcels" to mutableListOf<Any?>())
        store.list("blocks").add(b)
        obj("id" to b["id"], "block" to blockJson(b))
    }
    post("blocks/updateLocation") { c ->
        val b = store.block(c.body.i("blockId")) ?: c.notFound("block ${c.body["blockId"]}")
        val at = c.body.o("coordinates") ?: c.reject("No coordinates.")
        val lat = at.d("latitude") ?: c.reject("No latitude."); val lon = at.d("longitude") ?: c.reject("No longitude.")
        if (lat !in -90.0..90.0 || lon !in -180.0..180.0) c.reject("Those coordinates are not on Earth.")
        val a = c.body.o("address")
        b["address"] = obj("title" to b["name"], "latitude" to lat, "longitude" to lon, "addressType" to c.body["addressType"],
            "addressText" to (a?.let { listOf("street1", "street2", "city", "state", "postalCode", "country").mapNotNull { k -> a.s(k)?.takeIf { it.isNotBlank() } }.joinToString(", ") }
                ?.takeIf { it.isNotEmpty() } ?: "${num(lat)}, ${num(lon)}"))
        obj("block" to blockJson(b))
    }
    post("blocks/assessment") { c ->
        val b = store.block(c.body.i("blockId")) ?: c.notFound("block ${c.body["blockId"]}")
        val values = b.o("fieldValues") ?: obj().also { b["fieldValues"] = it }
        c.body.objs("fields").forEach { f -> values[f.s("fieldId") ?: c.reject("No field id.")] = f.s("value") }
        obj("block" to blockJson(b))
    }
    post("blocks/sampleNextYear") { c ->
        val year = c.body.i("requestedYear") ?: c.reject("No year.")
        if (year < samplingYear()) c.reject("Sampling is already in $year or later.")
        store.data["samplingYear"] = year; store.blocks().forEach { it["vintage"] = year }
        obj("message" to "Sampling for $year started.")
    }
    post("block-sample") { c ->
        val b = store.block(c.body.i("blockId")) ?: c.notFound("block ${c.body["blockId"]}")
        val added = addResults(c, c.body["date"].asLong() ?: store.now()).onEach { it["year"] = c.body.i("year") ?: b.i("vintage") }
        b["samples"] = b.l("samples").also { it.addAll(added) }
        obj("processId" to added.first()["processId"])
    }
    post("block-sample/edit") { c -> editResults(c, store.blocks().flatMap { it.objs("samples") }); obj("message" to "Saved.") }
    post("block-sample/reverse") { c ->
        val pid = c.body.objs("metrics").firstOrNull()?.i("processId")
        val b = store.blocks().firstOrNull { b -> b.objs("samples").any { it.i("processId") == pid } } ?: c.notFound("sample $pid")
        b["samples"] = c.reverseResults(b.objs("samples")); obj("message" to "Reversed.")
    }

    // ---- assessments ---------------------------------------------------------------------------
    fun assessment(c: Call, id: Int?): Pair<J, J> = store.blocks().firstNotNullOfOrNull { b -> b.objs("assessments").firstOrNull { it.i("id") == id }?.let { b to it } }
        ?: c.notFound("assessment $id")
    fun assessmentJson(b: J, a: J): J = obj("id" to a["id"], "name" to a["name"], "assessmentDate" to a["date"], "assessedBy" to obj("name" to a["assessedBy"]),
        "canEdit" to true, "comments" to (a["comments"] ?: ""), "attachments" to a.l("attachments"), "harvestMethod" to a["harvestMethod"],
        "producingForecast" to a.d("producingForecast")?.let { obj("value" to it, "unit" to "t") }, "availableForecast" to a.d("availableForecast")?.let { obj("value" to it, "unit" to "t") },
        "earliestHarvestDate" to a["earliestHarvestDate"], "expectedHarvestDate" to a["expectedHarvestDate"],
        "grading" to a.i("grading")?.let { obj("id" to it, "value" to lookupName("Grading", it)) },
        "intendedProduct" to a.i("intendedProduct")?.let { obj("id" to it, "name" to lookupName("Brand", it), "summary" to "", "type" to "Brand") },
        "summary" to a["summary"], "type" to "ASSESSMENT", "locationDetails" to a["locationDetails"], "vintage" to (a.i("vintage") ?: b.i("vintage") ?: samplingYear()),
        "block" to obj("id" to b["id"], "name" to b["name"]))
    get("block-assessments/view") { c -> assessment(c, c.q("id")?.toIntOrNull()).let { (b, a) -> assessmentJson(b, a) } }
    get("block-assessments/{id}") { c -> assessment(c, c.pi("id")).let { (b, a) -> assessmentJson(b, a) } }
    fun saveAssessment(c: Call, a: J) {
        val bd = c.body
        bd["assessmentDate"].asLong()?.let { a["date"] = it } ?: a.putIfAbsent("date", store.now())
        if ((a["date"].asLong() ?: 0) > store.now() + 60_000) c.reject("An assessment can't be dated in the future.")
        val produce = (bd["producingForecast"].asObj()?.get("value") ?: bd["producingForecast"]).asDouble()
        val avail = (bd["availableForecast"].asObj()?.get("value") ?: bd["availableForecast"]).asDouble()
        if (produce != null && avail != null && avail > produce) c.reject("Available for sale can't be more than the total yield.")
        val early = bd["earliestHarvestDate"].asLong(); val expected = bd["expectedHarvestDate"].asLong()
        if (early != null && expected != null && expected < early) c.warn("EXPECTED_BEFORE_EARLIEST", "The expected harvest date is before the earliest date.")
        c.confirm()
        a["name"] = bd.s("name") ?: a["name"] ?: "Assessment"; a["producingForecast"] = produce; a["availableForecast"] = avail
        a["earliestHarvestDate"] = early; a["expectedHarvestDate"] = expected; a["harvestMethod"] = bd["harvestMethod"]
        a["grading"] = bd.o("grading")?.i("id"); a["intendedProduct"] = bd.o("intendedProduct")?.i("id"); a["comments"] = bd.s("comments")
        a["vintage"] = bd.i("vintage"); a["locationDetails"] = bd["locationDetails"]; a["attachments"] = attachments(bd.l("attachments"))
        a["summary"] = listOfNotNull(produce?.let { "Yield ${num(it)} t" }, a.i("grading")?.let { lookupName("Grading", it) }).joinToString(", ")
        a.putIfAbsent("assessedBy", c.userName)
    }
    post("block-assessments/create") { c ->
        val b = store.block(c.body.o("block")?.i("id") ?: c.body.i("blockId")) ?: c.reject("No block.")
        val a = obj("id" to store.nextId(), "assessedBy" to c.userName)
        saveAssessment(c, a)
        b["assessments"] = b.l("assessments").also { it.add(a) }
        obj("assessmentId" to a["id"])
    }
    post("block-assessments/update") { c -> val (_, a) = assessment(c, c.body.i("id")); saveAssessment(c, a); obj("assessmentId" to a["id"]) }

    // ---- bookings ------------------------------------------------------------------------------
    get("bookings") { c ->
        val code = c.q("code") ?: ""
        bookingJson(store.bookings().firstOrNull { it.s("number").equals(code, true) || it.s("id") == code } ?: c.notFound("booking $code"))
    }
    get("bookings/detail/{id}") { c -> bookingJson(store.booking(c.pi("id")) ?: c.notFound("booking ${c.p("id")}")) }
    get("bookings/list") { c ->
        fun ids(vararg keys: String) = keys.flatMap { c.qs(it) }.flatMap { it.split(',') }.mapNotNull { it.trim().toIntOrNull() }.toSet()
        val growers = ids("growerId", "Grower"); val vineyards = ids("vineyardId", "Vineyard"); val blocks = ids("blockId", "Block"); val varieties = ids("varietyId", "Varietal", "Variety")
        val statuses = (c.qs("status") + c.qs("Status")).map { it.uppercase() }.filter { it != "ANY" && it.isNotEmpty() }.toSet()
        val from = c.q("fromDate"); val to = c.q("toDate") ?: from
        val list = store.bookings().filter { bk ->
            val b = store.block(bk.i("block")); val day = store.isoDay(bk["date"].asLong() ?: 0)
            (growers.isEmpty() || b?.i("grower") in growers) && (vineyards.isEmpty() || b?.i("vineyard") in vineyards) && (blocks.isEmpty() || bk.i("block") in blocks) &&
                (varieties.isEmpty() || b?.i("variety") in varieties) && (statuses.isEmpty() || bk.s("status")?.uppercase() in statuses) &&
                (from == null || day >= from) && (to == null || day <= to)
        }.sortedBy { it["date"].asLong() }
        val text = "${list.size} booking${if (list.size == 1) "" else "s"}"
        // the app counts the items of the list it gets, also for countOnly
        obj("listText" to text, "bookings" to list.map { bookingSummary(it) }, "count" to list.size)
    }
    get("bookings/start") { c ->
        val blockId = c.q("blockId")?.toIntOrNull()
        if (blockId != null && store.block(blockId) == null) c.notFound("block $blockId")
        bookingJson(obj("id" to null, "block" to blockId, "date" to (c.q("dateValue")?.toLongOrNull() ?: store.dayAt(1)), "status" to "SCHEDULED", "loads" to 1))
    }
    post("bookings/save") { c ->
        val f = c.body.l("fields")
        val existing = c.body.i("bookingId")?.let { store.booking(it) ?: c.notFound("booking $it") }
        val blockId = fieldRef(f.fieldNamed("block"))?.i("id") ?: c.body.i("blockId") ?: c.reject("Choose a block.")
        store.block(blockId) ?: c.notFound("block $blockId")
        val date = f.fieldNamed("date")?.let { it["dateValue"].asLong() ?: fieldValue(it).asLong() } ?: existing?.get("date").asLong() ?: c.reject("Choose a date.")
        val expected = fieldNumber(f.fieldNamed("expected")) ?: c.reject("Enter the expected tonnes.")
        if (expected <= 0) c.reject("Expected tonnes must be more than 0.")
        if (date < store.today) c.warn("PAST_DATE", "The booking date is in the past.")
        val sameDay = store.bookings().filter { it != existing && it.i("block") == blockId && store.isoDay(it["date"].asLong() ?: 0) == store.isoDay(date) }
        if (sameDay.isNotEmpty()) c.warn("SAME_DAY", "${store.block(blockId)?.s("name")} already has booking ${sameDay.first().s("number")} on that day.")
        c.confirm()
        val bk = existing ?: obj("id" to store.nextId(), "loadsMade" to 0, "received" to 0.0).also { n -> n["number"] = "WBB-${n["id"]}"; store.list("bookings").add(n) }
        bk["block"] = blockId; bk["date"] = date; bk["expected"] = expected; bk["loads"] = fieldNumber(f.fieldNamed("loads"))?.toInt() ?: bk["loads"] ?: 1
        bk["status"] = fieldRef(f.fieldNamed("status"))?.let { r -> bookingStatuses.entries.firstOrNull { it.key == r.s("code") || it.value == r.s("name") }?.key } ?: bk["status"] ?: "SCHEDULED"; f.fieldNamed("notes")?.let { bk["notes"] = fieldValue(it) }
        bookingJson(bk)
    }

    // ---- fruit intake, delivery docket ------------------------------------------------------------
    get("intake/start") { c ->
        val mode = c.q("mode") ?: "normalMode"
        if (mode !in setOf("normalMode", "binMode")) c.reject("Unknown intake mode $mode.")
        val booking = c.q("bookingId")?.toIntOrNull()?.let { store.booking(it) ?: c.notFound("booking $it") }
        val blockId = c.q("blockId")?.toIntOrNull() ?: booking?.i("block")
        if (blockId != null && store.block(blockId) == null) c.notFound("block $blockId")
        val op = obj("operationId" to store.nextId(), "taskId" to store.nextId(), "blockId" to blockId, "bookingId" to booking?.get("id"), "mode" to mode,
            "state" to "draft", "date" to store.now(), "attachments" to mutableListOf<Any?>())
        intakes().add(op)
        intakeJson(op)
    }
    get("intake/view/{id}") { c -> intakeJson(intakeList().firstOrNull { it.i("operationId") == c.pi("id") } ?: c.notFound("intake ${c.p("id")}")) }
    get("intake/delete") { c ->
        val op = intakeList().firstOrNull { it.i("operationId") == c.q("operationId")?.toIntOrNull() || it.i("taskId") == c.q("taskId")?.toIntOrNull() }
            ?: c.notFound("intake ${c.q("operationId") ?: c.q("taskId")}")
        if (op.s("state") == "submitted") c.reject("A submitted intake can't be deleted; correct it instead.")
        intakes().remove(op); obj("message" to "Intake deleted.")
    }
    post("intake/{action}") { c ->
        val action = c.p("action")
        if (action !in setOf("create", "save", "submit", "suspend", "correct", "draft")) c.notFound("intake/$action")
        val op = intakeList().firstOrNull { it.i("operationId") == c.body.i("operationId") }
            ?: obj("operationId" to store.nextId(), "taskId" to (c.body.i("taskId") ?: store.nextId()), "state" to "draft", "date" to store.now()).also { intakes().add(it) }
        val wasSubmitted = op.s("state") == "submitted"
        val before = op.d("net") ?: 0.0
        readIntake(c, op)
        val block = store.block(op.i("blockId")) ?: c.reject("Choose the block the fruit comes from.")
        if (action == "suspend" || action == "draft") { op["state"] = "suspended"; return@post obj("processId" to op["operationId"], "operationId" to op["operationId"]) }
        val gross = op.d("gross") ?: c.reject("Enter the gross weight.")
        val net = op.d("net") ?: c.reject("Enter the tare weight.")
        if (net <= 0 || gross <= (op.d("tare") ?: 0.0) && op.s("mode") != "binMode") c.reject("Gross weight must be more than the tare.")
        val booking = store.booking(op.i("bookingId"))
        if (booking != null && (booking.d("received") ?: 0.0) - (if (wasSubmitted) before else 0.0) + net > (booking.d("expected") ?: Double.MAX_VALUE) * 1.1)
            c.warn("OVER_BOOKING", "Booking ${booking.s("number")} will be over its ${num(booking.d("expected"))} t by more than 10%.")
        c.confirm()
        if (wasSubmitted) {
            if (action != "correct") c.reject("This intake is already submitted.")
            block.objs("parcels").firstOrNull { it.i("operationId") == op.i("operationId") }?.let { it["weight"] = net }
            booking?.let { it["received"] = round3((it.d("received") ?: 0.0) - before + net) }
        } else {
            op["state"] = "submitted"
            block["parcels"] = block.l("parcels").also { it.add(obj("id" to store.nextId(), "status" to "ready", "weight" to net, "booking" to booking?.get("id"),
                "date" to (op["date"] ?: store.now()), "operationId" to op["operationId"], "block" to block["id"])) }
            booking?.let { bk ->
                bk["received"] = round3((bk.d("received") ?: 0.0) + net); bk["loadsMade"] = (bk.i("loadsMade") ?: 0) + 1
                bk["status"] = if ((bk.i("loadsMade") ?: 0) >= (bk.i("loads") ?: 1)) "COMPLETED" else "UNDERWAY"
            }
            finishJob(op.i("taskId"), c)
        }
        obj("processId" to op["operationId"], "operationId" to op["operationId"], "message" to "Received ${num(net)} t from ${block.s("name")}.")
    }
    get("deliverydocket/start") { c ->
        val op = intakeList().firstOrNull { it.i("operationId") == c.q("id")?.toIntOrNull() } ?: c.notFound("intake ${c.q("id")}")
        val b = store.block(op.i("blockId"))
        val grower = store.lookup("Grower").firstOrNull { it.i("id") == b?.i("grower") }
        fun profile(id: Any?, name: String?, email: String?, org: Boolean) = obj("id" to id, "primeName" to name, "givenName" to "", "phone" to "", "email" to email, "isOrganization" to org)
        obj("processId" to op["operationId"], "receivalDetails" to intakeJson(op)["receivalDetails"],
            "gross" to field("gross", "number", "Gross", op.d("gross"), "t", canEdit = false), "tare" to field("tare", "number", "Tare", op.d("tare"), "t", canEdit = false),
            "net" to field("net", "number", "Net", op.d("net"), "t", canEdit = false),
            "carrier" to profile(1, store.lookup("Carrier").first().s("name"), "dispatch@valleyhaulage.example", true),
            "grower" to profile(grower?.get("id"), grower?.s("name"), grower?.s("name")?.lowercase()?.replace(' ', '.')?.plus("@growers.example"), true),
            "user" to c.user?.let { profile(it["id"], it.s("lastName"), it.s("emailAddress"), false).also { p -> p["givenName"] = it["firstName"] } },
            "signature" to op["signature"], "signedDate" to op["signedDate"], "signedDateAsText" to store.timeText(op["signedDate"].asLong()),
            "additionalEmails" to op.l("emails"), "rememberSignature" to true, "exceptionList" to emptyList<Any?>())
    }
    post("deliverydocket/save") { c ->
        val op = intakeList().firstOrNull { it.i("operationId") == c.body.i("processId") } ?: c.notFound("intake ${c.body["processId"]}")
        val sig = attachments(listOfNotNull(c.body["signature"])).firstOrNull() ?: c.reject("The docket needs a signature.")
        val emails = c.body.l("additionalEmails").map { it.toString() }
        emails.firstOrNull { !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) }?.let { c.reject("\"$it\" is not an email address.") }
        if (c.body.o("grower") == null && emails.isEmpty()) c.warn("NO_RECIPIENT", "Nobody will receive this docket by email.")
        c.confirm()
        op["signature"] = sig; op["signedDate"] = store.now(); op["emails"] = emails
        obj("message" to "Delivery docket sent.")
    }

    // ---- fruit processing ----------------------------------------------------------------------
    get("extraction/start") { c ->
        val parcelIds = c.qs("parcelId").mapNotNull { it.toIntOrNull() }
        val blocks = c.q("blockId")?.toIntOrNull()?.let { listOf(store.block(it) ?: c.notFound("block $it")) }
            ?: store.blocks().filter { b -> parcelIds.isEmpty() || b.objs("parcels").any { it.i("id") in parcelIds } }
        extractionJson(c, blocks, parcelIds, null)
    }
    get("extraction/job/{id}") { c ->
        val job = store.job(c.pi("id")) ?: c.notFound("job ${c.p("id")}")
        extractionJson(c, listOfNotNull(store.block(job.i("block"))), emptyList(), job)
    }
    post("extraction/save") { c ->
        val parcelsField = c.body["parcels"].asObj()
        val chosen = (parcelsField?.l("selectedOptions").orEmpty() + parcelsField?.l("selectedValues").orEmpty()).mapNotNull { it.asObj() }
        val all = store.blocks().flatMap { b -> b.objs("parcels").filter { it.s("status") == "ready" }.map { b to it } }
        val picked = if (chosen.isNotEmpty()) chosen.map { r -> all.firstOrNull { it.second.i("id") == r.i("id") } ?: c.reject("Parcel ${r["id"]} is not ready to process.") }
            else all.filter { it.first.i("id") == c.body.i("blockId") }.ifEmpty { c.reject("Choose the fruit to process.") }
        if (c.body.s("submitType") == "DRAFT") return@post obj("message" to "Draft saved.")
        val dests = c.body.objs("destinations").ifEmpty { c.reject("Choose the vessels for the juice.") }.map { d ->
            vesselOf(c, d["vessel"]) to (amountOf(d) ?: c.reject("Enter the juice volume."))
        }
        val weight = picked.sumOf { it.second.d("weight") ?: 0.0 }
        val juice = dests.sumOf { it.second }
        if (juice / weight > 800) c.warn("HIGH_YIELD", "${num(juice / weight)} L/t is a high extraction rate.")
        dests.forEach { (v, a) -> if (v.i("productId") != null) c.reject("${v.s("code")} is not empty."); c.checkDestination(v, a, null) }
        c.confirm()
        val b = picked.first().first
        val variety = lookupName("VARIETAL", b.i("variety"))
        val year = b.i("vintage") ?: java.time.Year.now().value
        // a new batch code typed on a destination names the juice; else the next free one
        val typed = c.body.objs("destinations").firstNotNullOfOrNull { d -> fieldRef(d["batch"])?.takeIf { it.i("id") == -1 }?.let { it.s("code") ?: it.s("name") }?.takeIf { it.isNotBlank() } }
        if (typed != null && store.products().any { it.s("batchCode").equals(typed, true) }) c.reject("Batch $typed already exists.")
        val code = typed ?: generateSequence(1) { it + 1 }.map { "${year % 100}${variety.take(3).uppercase()}J$it" }.first { code -> store.products().none { it.s("batchCode") == code } }
        val p = obj("id" to store.nextId(), "batchCode" to code, "description" to "$year $variety juice from ${b.s("name")}", "colour" to if (variety == "Chardonnay") "White" else "Red",
            "state" to "Juice", "vintage" to year, "variety" to variety, "tags" to mutableListOf<Any?>(), "props" to obj(), "results" to mutableListOf<Any?>(),
            "notes" to mutableListOf<Any?>(), "history" to mutableListOf<Any?>(), "composition" to mutableListOf<Any?>(obj("key" to "$year $variety ${b.s("name")}", "value" to 100.0)))
        store.list("products").add(p)
        picked.forEach { it.second["status"] = "completed" }
        recordJob(c, p, "Fruit processing", "${num(weight)} t from ${picked.joinToString { it.first.s("name")!! }} → ${num(juice)} L in ${dests.joinToString { it.first.s("code")!! }}", dests, c.operationDate(null))
        finishJob(c.body.i("taskId"), c)
        obj("message" to "Processed ${num(weight)} t into $code.", "productId" to p["id"])
    }
}

private fun amountOf(d: J): Double? = listOf("transferVolume", "volume", "amount").firstNotNullOfOrNull { d[it]?.let { v -> fieldNumber(v) } }
