// stubs/server (the app's back-end stand-in): work orders and their jobs — lists filtered by
// assignee, state, date and winery, reads by code or server-supplied link, job details with steps
// and fields, assigning, and submitting a job (draft keeps its values; finished applies the job to
// the cellar: a transfer moves wine, an addition takes stock, a barrel dip sets barrel volumes, a
// rack empties the confirmed barrels into the tanks of its routes).
// Work orders and jobs carry their own "status", so a read nests them beside the envelope's:
// {"status":"OK", "workOrder":{...}} and {"status":"OK", "jobDetails":{...}} (as the submit answer).
package norvano.server

private fun jobStatusText(s: String) = s.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }

/** The app reads assignedTo as seen by the signed-in user: "Assigned to me", "Not assigned", or the other user's name. */
private fun NorvanoServer.assigneeText(assigned: String?, me: String?) = when (assigned) {
    null, "" -> "Not assigned"
    me -> "Assigned to me"
    else -> store.displayName(store.user(assigned))
}

fun NorvanoServer.workOrderStatus(w: J): String {
    val states = w.objs("jobs").map { it.s("status") ?: "NOT_STARTED" }
    return when {
        states.all { it == "SUBMITTED" } -> "SUBMITTED"
        states.any { it == "INCOMPLETE" } -> "INCOMPLETE"
        states.all { it == "NOT_STARTED" } -> "NOT_STARTED"
        else -> "IN_PROGRESS"
    }
}

private fun NorvanoServer.jobFields(j: J): List<J> {
    val saved = j.o("values") ?: obj()
    fun vesselRef(id: Int?) = store.vessel(id)?.let { obj("id" to it["id"], "name" to it["code"], "code" to it["code"]) }
    return when (j.s("type")) {
        "transfer" -> listOf(
            field("source", "liveSearch", "From", searchType = "Tank", mandatory = true, selected = vesselRef(j.i("source"))),
            field("dest", "liveSearch", "To", searchType = "Tank", mandatory = true, selected = vesselRef(j.i("dest"))),
            field("amount", "transfer", "Volume", saved.d("amount") ?: j.d("amount"), "L", mandatory = true))
        "addition" -> listOf(
            field("vessel", "liveSearch", "Vessel", searchType = "Tank", mandatory = true, selected = vesselRef(j.i("vessel"))),
            field("additive", "liveSearch", "Additive", searchType = "Additive", mandatory = true,
                selected = store.stockItem(j.s("additive"))?.let { obj("id" to it["id"], "name" to it["name"]) }),
            field("amount", "number", "Amount", saved.d("amount") ?: j.d("amount"), store.stockItem(j.s("additive"))?.s("unit"), mandatory = true))
        "barrels" -> store.vesselsOf(j.i("product")).filter { it.s("type") == "BARREL" }.map { b ->
            field("barrel:${b["code"]}", "dip", b.s("code")!!, saved.d("barrel:${b["code"]}") ?: b.d("volume"), "L", mandatory = true,
                extra = mapOf("vessel" to vesselRef(b.i("id")), "maxValue" to b.d("capacity"), "minValue" to 0.0))
        }
        // racking barrels: the job's barrels are confirmed emptied (others of the batch may be added), their wine goes by routes to tanks
        "rack" -> {
            val picked = j.l("barrels").map { it.toString() }
            val barrels = (picked.mapNotNull { store.vesselByCode(it) } + store.vesselsOf(j.i("product")).filter { it.s("type") == "BARREL" }).distinct()
            listOf(
                field("barrels", "multiField", "Barrels", extra = mapOf("action" to "confirm", "expectedCount" to picked.size, "confirmLabel" to "Barrels emptied",
                    "barrels" to barrels.map { b -> obj("code" to b["code"], "amount" to "${num(b.d("volume"))} L", "preferred" to (b.s("code") in picked), "confirmed" to (b["code"] in saved.l("barrels"))) })),
                field("amount", "transfer", "Volume", saved.d("amount") ?: barrels.filter { it.s("code") in picked }.sumOf { it.d("volume") ?: 0.0 }, "L", mandatory = true,
                    options = j.l("routes").mapNotNull { store.vessel(it.asInt()) }.map { obj("id" to it["id"], "name" to it["code"]) }, extra = mapOf("selectedValues" to saved.l("routes"))))
        }
        else -> emptyList()
    }
}

fun NorvanoServer.jobJson(j: J, w: J, full: Boolean = true, me: String? = null): J {
    val status = j.s("status") ?: "NOT_STARTED"
    val assigned = j.s("assignedTo") ?: w.s("assignedTo")
    val special = j.s("type")?.takeIf { it == "FruitProcess" || it == "FruitIntake" }
    val vessels = listOfNotNull(j.i("source"), j.i("dest"), j.i("vessel")).mapNotNull { store.vessel(it) }.filter { it.s("type") == "TANK" }
    return obj("id" to j["id"], "code" to "${w.s("code")}-${j["number"]}", "scheduledDate" to store.isoDay(w["date"].asLong() ?: store.today),
        "finishedDate" to j["finishedDate"]?.let { store.isoDay(it.asLong()!!) }, "scheduledDateAsText" to store.dateText(w["date"].asLong()),
        "finishedDateAsText" to j["finishedDate"]?.let { store.dateText(it.asLong()) }, "status" to jobStatusText(status), "statusDisplay" to jobStatusText(status),
        "assignedBy" to "Anna Berg", "assignedTo" to assigneeText(assigned, me), "assignedToDisplay" to (store.user(assigned)?.let { store.displayName(it) } ?: "Unassigned"),
        "summaryText" to j["summary"], "miniSummaryText" to j["summary"], "jobColour" to (if (status == "SUBMITTED") "#4CAF50" else "#2196F3"),
        "jobNumber" to j["number"], "jobVersion" to (j["version"].asLong() ?: store.today), "workOrderId" to w["id"],
        "stepText" to "Step 1 of 1", "endpointURL" to link("jobs/${j["id"]}"), "jobIdentifier" to "J${j["id"]}", "dateStarted" to j["dateStarted"],
        "viewOnly" to (status == "SUBMITTED"), "allDetailsFetched" to full, "quameNexEndpoints" to vessels.map { dipLink(it) }, "appJobVersion" to 1,
        "operatorNotes" to field("operatorNotes", "multilineText", "Operator notes", j.o("values")?.s("notes") ?: ""), "attachments" to j.l("attachments")
    ).apply {
        if (full) this["steps"] = listOf(obj("stepName" to (j.s("summary") ?: "Job"), "stepNumber" to 1,
            "instructionText" to "<p>${j.s("summary")}</p>" + (w.s("notes")?.takeIf { it.isNotEmpty() }?.let { "<p><b>Note:</b> $it</p>" } ?: ""), "fields" to jobFields(j)))
        // a rack job has a step a field: the barrels, then the routes
        if (full && j.s("type") == "rack") this["steps"] = jobFields(j).zip(listOf("Confirm the barrels emptied", "Route the wine")).mapIndexed { n, (f, name) ->
            obj("stepName" to name, "stepNumber" to n + 1, "instructionText" to "<p>$name</p>", "fields" to listOf(f)) }
        if (special != null) { this["specialJobType"] = special; this["specialJobEndpoint"] = link(if (special == "FruitProcess") "extraction/job/${j["id"]}" else "intake/start?blockId=${j["block"]}&mode=normalMode") }
    }
}

fun NorvanoServer.workOrderJson(w: J, withJobs: Boolean, me: String? = null): J {
    val status = workOrderStatus(w)
    val jobs = w.objs("jobs")
    return obj("id" to w["id"], "code" to w["code"], "jobCount" to jobs.size, "jobCountText" to "${jobs.size} job${if (jobs.size == 1) "" else "s"}",
        "status" to jobStatusText(status), "statusDisplay" to jobStatusText(status), "assignedTo" to assigneeText(w.s("assignedTo"), me),
        "assignedToDisplay" to (store.user(w.s("assignedTo"))?.let { store.displayName(it) } ?: "Unassigned"), "assignedBy" to "Anna Berg",
        "assignedDate" to (w["assignedDate"] ?: w["date"]), "scheduledDate" to w["date"], "assignedDateAsText" to store.dateText((w["assignedDate"] ?: w["date"]).asLong()),
        "scheduledDateAsText" to store.dateText(w["date"].asLong()), "canAssign" to (status != "SUBMITTED"), "summary" to w["summary"],
        "colourCode" to (if (status == "SUBMITTED") "#4CAF50" else "#2196F3"), "indicators" to listOfNotNull("NOTES".takeIf { w.s("notes")?.isNotEmpty() == true }),
        "bond" to "Bond 1", "categoryName" to w["category"], "winery" to "Hillside Winery", "endpointURL" to link("workorders/${w["id"]}"),
        "canReassign" to true, "worksheetNotes" to w["notes"], "jobs" to (if (withJobs) jobs.map { jobJson(it, w, false, me) } else emptyList()))
}

/** Marks the job a special form (fruit processing, intake) was started from as done. */
fun NorvanoServer.finishJob(taskId: Int?, c: Call) {
    val j = store.job(taskId) ?: return
    j["status"] = "SUBMITTED"; j["finishedDate"] = store.now(); j.putIfAbsent("assignedTo", c.user?.s("username"))
}

fun NorvanoServer.workOrderRoutes() {
    get("workorders") { c ->
        val code = c.q("code") ?: ""
        obj("workOrder" to workOrderJson(store.workOrders().firstOrNull { it.s("code").equals(code, true) || it.s("id") == code } ?: c.notFound("work order $code"), true, c.user?.s("username")))
    }
    get("workorders/list") { c ->
        val me = c.user?.s("username")
        val who = c.q("assignedTo") ?: "ANYONE"; val state = c.q("workOrderState") ?: "ANY"; val from = c.q("fromDate")
        val list = store.workOrders().filter { w ->
            val a = w.s("assignedTo")
            (when (who) { "MINE_ONLY" -> a == me; "UNASSIGNED" -> a == null; "AVAILABLE_TO_ME" -> a == null || a == me; else -> true }) &&
                (state == "ANY" || workOrderStatus(w) == state) && (from == null || store.isoDay(w["date"].asLong() ?: 0) >= from) &&
                (c.q("wineryId") == null || c.q("wineryId") == "1")
        }.sortedBy { it["date"].asLong() }
        val text = "${list.size} work order${if (list.size == 1) "" else "s"}"
        // the app counts the items of the list it gets, also for countOnly
        obj("workOrders" to list.map { workOrderJson(it, true, me) }, "listText" to text, "count" to list.size)
    }
    get("workorders/{id}") { c -> obj("workOrder" to workOrderJson(store.workOrder(c.pi("id")) ?: c.notFound("work order ${c.p("id")}"), true, c.user?.s("username"))) }
    get("jobs/{id}") { c ->
        val j = store.job(c.pi("id")) ?: c.notFound("job ${c.p("id")}")
        obj("jobDetails" to jobJson(j, store.workOrders().first { w -> w.objs("jobs").any { it === j } }, me = c.user?.s("username")))
    }
    post("workorders/assign") { c ->
        val me = c.user!!.s("username")
        c.body.i("workOrderId")?.let { id ->
            val w = store.workOrder(id) ?: c.notFound("work order $id")
            if (w.s("assignedTo") != null && w.s("assignedTo") != me && !c.body.b("reassignWorkOrder")) c.reject("${w.s("code")} is assigned to ${w.s("assignedTo")}.")
            w["assignedTo"] = me; w["assignedDate"] = store.now(); w.objs("jobs").forEach { it["assignedTo"] = me }
            return@post obj("workOrder" to workOrderJson(w, true, me))
        }
        val j = store.job(c.body.i("jobId")) ?: c.notFound("job ${c.body["jobId"]}")
        val w = store.workOrders().first { w -> w.objs("jobs").any { it === j } }
        if (j.s("status") == "SUBMITTED") c.reject("This job is already submitted.")
        val other = j.s("assignedTo") ?: w.s("assignedTo")
        if (other != null && other != me) c.reject("This job is assigned to ${store.displayName(store.user(other))}.")
        j["assignedTo"] = me; j["dateStarted"] = c.body["dateStarted"].asLong() ?: store.now()
        if (j.s("status") == null || j.s("status") == "NOT_STARTED") j["status"] = "IN_PROGRESS"
        obj("jobDetails" to jobJson(j, w, me = me))
    }
    post("workorders/submit") { c ->
        val j = store.job(c.body.i("jobId")) ?: c.notFound("job ${c.body["jobId"]}")
        val w = store.workOrders().first { w -> w.objs("jobs").any { it === j } }
        if (j.s("status") == "SUBMITTED") c.reject("This job is already submitted.")
        val fields = c.body.l("fields")
        val values = j.o("values") ?: obj().also { j["values"] = it }
        jobFields(j).forEach { f -> fields.fieldNamed(f.s("fieldUniqueName")!!)?.let { values[f.s("fieldUniqueName")!!] = fieldNumber(it) ?: fieldRef(it)?.get("id") ?: fieldValue(it) } }
        j["attachments"] = attachments(c.body.l("attachments"))
        j["dateStarted"] = c.body["dateStarted"].asLong() ?: j["dateStarted"] ?: store.now(); j["version"] = store.now()
        j.putIfAbsent("assignedTo", c.user!!.s("username"))
        if (c.body.s("submitType")?.lowercase() == "draft") {
            j["status"] = "IN_PROGRESS"
            return@post obj("message" to "Saved.", "jobDetails" to jobJson(j, w, me = c.user?.s("username")), "jobendpointURL" to link("jobs/${j["id"]}"), "workOrderEndPointURL" to link("workorders/${w["id"]}"))
        }
        jobFields(j).firstOrNull { it["mandatory"] == true && values[it.s("fieldUniqueName")] == null && it.l("selectedValues").isEmpty() && it.s("stringValue").isNullOrEmpty() }
            ?.let { c.reject("Enter ${it.s("displayName")}.") }
        val p = store.product(j.i("product"))
        when (j.s("type")) {
            "transfer" -> {
                val from = store.vessel(fieldRef(fields.fieldNamed("source"))?.i("id") ?: j.i("source"))!!
                val to = store.vessel(fieldRef(fields.fieldNamed("dest"))?.i("id") ?: j.i("dest"))!!
                val amount = values.d("amount") ?: j.d("amount") ?: c.reject("Enter the amount.")
                c.checkSource(from, amount); c.checkDestination(to, amount, from.i("productId")); c.confirm()
                recordJob(c, store.product(from.i("productId")), "Transfer", "${num(amount)} L from ${from.s("code")} to ${to.s("code")}", listOf(from to -amount, to to amount), workOrder = w.s("code"))
            }
            "addition" -> {
                val item = store.stockItem(fieldRef(fields.fieldNamed("additive"))?.s("id") ?: j.s("additive")) ?: c.notFound("additive")
                val amount = values.d("amount") ?: j.d("amount") ?: c.reject("Enter the amount.")
                if (amount > item.objs("distributions").sumOf { it.d("quantity") ?: 0.0 }) c.warn("NEGATIVE_STOCK_${item["id"]}", "Not enough ${item.s("name")} on hand.")
                c.confirm()
                takeStock(c, item, amount, "Addition (${w.s("code")})")
                recordJob(c, p, "Addition", "${num(amount)} ${item.s("unit")} ${item.s("name")}", emptyList(), workOrder = w.s("code"))
            }
            "barrels" -> {
                val changes = store.vesselsOf(j.i("product")).filter { it.s("type") == "BARREL" }.map { b ->
                    val v = values.d("barrel:${b["code"]}") ?: b.d("volume") ?: 0.0
                    if (v > (b.d("capacity") ?: Double.MAX_VALUE)) c.reject("${b.s("code")} can't hold ${num(v)} L.")
                    b to round3(v - (b.d("volume") ?: 0.0))
                }
                recordJob(c, p, "Barrel dip", changes.joinToString { "${it.first.s("code")} ${num((it.first.d("volume") ?: 0.0) + it.second)} L" }, changes.filter { it.second != 0.0 }, workOrder = w.s("code"))
            }
            "rack" -> {
                val emptied = fields.fieldNamed("barrels")?.objs("barrels").orEmpty().filter { it["checked"] == true }
                    .map { store.vesselByCode(it.s("code")) ?: c.notFound("barrel ${it.s("code")}") }
                if (emptied.isEmpty()) c.reject("Confirm the barrels emptied.")
                val routes = fields.fieldNamed("amount")?.objs("selectedValues").orEmpty()
                    .map { r -> (store.vessel(r.i("id")) ?: c.reject("Choose a tank for each route.")) to (r.d("amount") ?: 0.0) }
                if (routes.isEmpty()) c.reject("Choose where the wine goes.")
                val held = emptied.sumOf { it.d("volume") ?: 0.0 }; val routed = routes.sumOf { it.second }
                if (routed > held + 0.0005) c.reject("The routes take ${num(routed)} L; the barrels hold ${num(held)} L.")
                routes.forEach { (v, a) -> c.checkDestination(v, a, p?.i("id")) }
                c.confirm()
                values["barrels"] = emptied.map { it["code"] }
                values["routes"] = routes.map { (v, a) -> obj("id" to v["id"], "name" to v["code"], "amount" to num(a)) }
                recordJob(c, p, "Rack", emptied.joinToString { it.s("code")!! } + " to " + routes.joinToString { (v, a) -> "${v.s("code")} ${num(a)} L" },
                    emptied.map { it to -(it.d("volume") ?: 0.0) } + routes, workOrder = w.s("code"))
            }
        }
        j["status"] = "SUBMITTED"; j["finishedDate"] = store.now()
        obj("message" to "Job submitted.", "jobDetails" to jobJson(j, w, me = c.user?.s("username")), "jobendpointURL" to link("jobs/${j["id"]}"), "workOrderEndPointURL" to link("workorders/${w["id"]}"))
    }
}
