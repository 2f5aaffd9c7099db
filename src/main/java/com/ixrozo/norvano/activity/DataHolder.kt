/*
 * Passes values between screens through a one-shot in-memory map keyed by type name, backed by
 * JSON records in a store keyed by a primary key. save puts the value in memory and also writes
 * its encoded form. getValue takes the in-memory copy when one is present and removes it, so a
 * later read goes to the stored record; otherwise it decodes the record found by id. The delete
 * methods touch only stored records, never the in-memory map.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.RealmStore
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import app.model2.CachedEntry
import app.ui.Serializers

object DataHolder {

    private val store: MutableMap<String, DataHolderValue> = mutableMapOf()

    fun deleteByKeys(vararg primaryKeys: String) {
        RealmStore().apply {
            primaryKeys.forEach {
                deleteById(CachedEntry::class.java, it)
            }
        }.close()
    }

    fun clearAll() {
        RealmStore().apply {
            deleteAll(CachedEntry::class.java)
            close()
        }
    }

    val json = Json {
        // Polymorphic values are written with their type name under a "class" field and resolved
        // through the shared serializers module.
        classDiscriminator = "class"
        serializersModule = Serializers.serializersModule
    }

    private data class DataHolderValue(
        val data: Any,
        val serializer: KSerializer<*>
    )

    private fun <T : Any> writeRecord(id: String, type: String, data: T, serializer: KSerializer<T>) {
        RealmStore()
            .apply {
                val encodedString = json.encodeToString(serializer, data)
                save(CachedEntry(id = id, value = encodedString, type = type))
                close()
            }
    }

    private fun <T : Any> readValue(id: String, serializer: KSerializer<T>): T? {
        val storedData = RealmStore().run {
            findById(CachedEntry::class.java, id)?.getValue()
                .also {
                    close()
                }
        }

        return storedData?.let {
            // Decoding runs on the plain string after the store is closed; a missing record yields
            // null without any decoding.
            json.decodeFromString(serializer, it)
        }
    }

    fun <T : Any> getValue(id: String?, key: String, serializer: KSerializer<T>): T? {
        return when {
            store.containsKey(key) -> {
                (store[key]?.data as T?)
                    .also {
                        // Removal makes the in-memory value one-shot: after save(pk, "Trip", x),
                        // the first getValue(pk, "Trip", s) returns x from memory, and the second
                        // decodes the stored record for pk.
                        store.remove(key)
                    }
            }

            else ->
                id?.let {
                    // A null id with no in-memory entry returns null without opening the store.
                    readValue(id, serializer)
                }
        }
    }

    fun <T : Any> save(primaryKey: String, key: String, data: T, serializer: KSerializer<T>) {
        putValue(
            key = key,
            data = data,
            serializer = serializer
        )

        writeRecord(
            id = primaryKey,
            type = key,
            data = data,
            serializer = serializer
        )
    }

    fun <T : Any> putValue(
        key: String,
        data: T,
        serializer: KSerializer<T>
    ) {
        store[key] = DataHolderValue(data, serializer)
    }

    sealed class ConfigStorageErrors : Exception() {
        object ActivityInitException : ConfigStorageErrors()
    }

    /** The start errors under the shorter name the move-barrels screen uses. */
    object Errors {
        object ActivityInitException : ConfigStorageErrors()
    }
}
