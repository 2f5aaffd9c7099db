// stubs/server (the app's back-end stand-in): JSON plumbing. Data is kept as a plain mutable tree
// (maps, lists, String, Boolean, Int, Long, Double) read from and written as kotlinx JsonElement,
// so numbers keep the types org.json on Android sees: ids as integers, doubles with a decimal
// point, dates in ms as longs. Lenient readers take what the app sends whatever its spelling.
package norvano.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

typealias J = MutableMap<String, Any?>

fun obj(vararg pairs: Pair<String, Any?>): J = linkedMapOf(*pairs)

fun toTree(e: JsonElement): Any? = when (e) {
    is JsonNull -> null
    is JsonObject -> e.mapValuesTo(linkedMapOf<String, Any?>()) { toTree(it.value) }
    is JsonArray -> e.mapTo(mutableListOf()) { toTree(it) }
    is JsonPrimitive -> when {
        e.isString -> e.content
        e.booleanOrNull != null -> e.booleanOrNull
        e.content.any { it in ".eE" } -> e.content.toDouble()
        else -> e.content.toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
    }
}

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(v.map(::toJson))
    is Array<*> -> JsonArray(v.map(::toJson))
    is Boolean -> JsonPrimitive(v)
    is Float -> JsonPrimitive(v.toDouble())
    is Number -> JsonPrimitive(v)
    else -> JsonPrimitive(v.toString())
}

fun parseTree(text: String): Any? = if (text.isBlank()) null else toTree(Json.parseToJsonElement(text))

fun write(v: Any?): String = toJson(v).toString()

@Suppress("UNCHECKED_CAST")
fun Any?.asObj(): J? = this as? J

@Suppress("UNCHECKED_CAST")
fun Any?.asList(): MutableList<Any?> = (this as? MutableList<Any?>) ?: (this as? List<Any?>)?.toMutableList() ?: mutableListOf()

fun Any?.asInt(): Int? = (this as? Number)?.toInt() ?: (this as? String)?.trim()?.toDoubleOrNull()?.toInt()
fun Any?.asDouble(): Double? = (this as? Number)?.toDouble() ?: (this as? String)?.trim()?.toDoubleOrNull()
fun Any?.asLong(): Long? = (this as? Number)?.toLong() ?: (this as? String)?.trim()?.toLongOrNull()

fun J.o(key: String): J? = this[key].asObj()
fun J.l(key: String): MutableList<Any?> = this[key].asList()
fun J.objs(key: String): List<J> = l(key).mapNotNull { it.asObj() }
fun J.s(key: String): String? = this[key]?.let { if (it is Map<*, *> || it is List<*>) null else it.toString() }
fun J.i(key: String): Int? = this[key].asInt()
fun J.d(key: String): Double? = this[key].asDouble()
fun J.b(key: String): Boolean = this[key] == true || this[key] == "true"

/** A numeric display value: "12.5", "3" for 3.0. */
fun num(v: Double?): String = when {
    v == null -> ""
    v == Math.floor(v) && Math.abs(v) < 1e12 -> v.toLong().toString()
    else -> String.format(java.util.Locale.US, "%.3f", v).trimEnd('0').trimEnd('.')
}

/** Rounds to three decimals, the precision volumes and weights are kept in. */
fun round3(v: Double): Double = Math.round(v * 1000.0) / 1000.0

// ---- form fields -------------------------------------------------------------------------------
// The app's form fields (FieldModel) are built from objects of these keys: fieldId, fieldName (the
// title a row is labelled with), fieldUniqueName (the key the server finds the field by on save),
// fieldType (a FieldType key), displayName, stringValue (also as value), unit, placeholder,
// mandatory, canEdit, dataType, searchType, precision, minValue, maxValue, availableOptions and
// selectedValues ([{id, name, code}]), searchResult {id, name, type}, dateValue (ms),
// configurationHints ([ItemTag keys]).

fun field(
    name: String, type: String, title: String, value: Any? = null, unit: String? = null,
    mandatory: Boolean = false, canEdit: Boolean = true, options: List<J>? = null, selected: J? = null,
    searchType: String? = null, extra: Map<String, Any?> = emptyMap()
): J = obj(
    "fieldId" to (name.hashCode() and 0xFFFFF), "fieldName" to title, "fieldUniqueName" to name,
    "fieldType" to type, "displayName" to title, "placeholder" to title,
    "stringValue" to (if (value is Double) num(value) else value?.toString() ?: ""),
    "value" to (if (type == "datePicker" && value is Number) value.toLong() else if (value is Double) num(value) else value?.toString() ?: ""),
    "unit" to unit, "mandatory" to mandatory, "canEdit" to canEdit
).apply {
    if (searchType != null) { this["searchType"] = searchType; this["dataType"] = searchType }
    if (options != null) this["availableOptions"] = options
    if (selected != null) {
        this["selectedValues"] = listOf(selected)
        this["searchResult"] = obj("id" to selected["id"], "name" to selected["name"], "type" to (searchType ?: ""))
    }
    putAll(extra)
}

fun notesField(text: String = "") = field("notes", "multilineText", "Notes", text)

/** The option a field sent by the app points at ({id, name}), whatever form its toMap took: a search's pick before the form's preselected value. */
fun fieldRef(f: Any?): J? {
    val m = f.asObj() ?: return f.asInt()?.let { obj("id" to it) }
    m.o("searchResult")?.let { return it }
    m.l("selectedValues").firstOrNull()?.let { v -> return v.asObj() ?: v.asInt()?.let { obj("id" to it) } }
    m.o("vessel")?.let { return fieldRef(it) }
    if (m["id"] != null && m["fieldType"] == null) return m
    val v = m["value"] ?: m["stringValue"]
    return v.asObj() ?: v.asInt()?.let { obj("id" to it) }
}

/** The text or number a field sent by the app carries. */
fun fieldValue(f: Any?): Any? {
    val m = f.asObj() ?: return f
    for (k in listOf("value", "stringValue", "dateValue", "amount")) {
        val v = m[k]
        if (v != null && v != "") return if (v is Map<*, *>) fieldValue(v) else v
    }
    return fieldRef(m)?.get("name")
}

fun fieldNumber(f: Any?): Double? = fieldValue(f).asDouble()

/** A field of a list, found by its fieldName / fieldUniqueName / key (case-insensitive). */
fun List<Any?>.fieldNamed(vararg names: String): J? = mapNotNull { it.asObj() }.firstOrNull { f ->
    names.any { n -> listOf("fieldName", "fieldUniqueName", "key", "name").any { f.s(it).equals(n, true) } }
}
