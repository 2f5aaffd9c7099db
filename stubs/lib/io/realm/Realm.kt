// Stand-in for the Realm database (io.realm), whose native library runs only on Android. It keeps
// the objects of each configuration in memory for the life of the process and does the writes,
// transactions and queries that the app calls. Objects stored by copyToRealm(OrUpdate) are copies
// of the given ones, made with the class's no-argument constructor; queries return those stored
// copies. Unlike Realm, it cannot see field writes on stored objects, so such writes are neither
// refused outside a transaction nor undone when a transaction fails (added and removed objects
// are undone).
package io.realm

import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.IdentityHashMap

class Realm private constructor(private val store: Store) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    var isClosed: Boolean = false
        private set

    override fun close() {
        isClosed = true
    }

    /** Runs the transaction as one write; on an exception the added and removed objects are put back. */
    fun executeTransaction(transaction: Transaction) {
        checkOpen()
        synchronized(store) {
            check(store.writer == null) { "The Realm is already in a write transaction" }
            val saved = store.snapshot()
            store.writer = this
            try {
                transaction.execute(this)
            } catch (e: Throwable) {
                store.restore(saved)
                throw e
            } finally {
                store.writer = null
            }
        }
    }

    fun <E> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(store, clazz)
    }

    /** Deletes every object of the class. */
    fun delete(clazz: Class<*>) {
        synchronized(store) {
            store.checkWrite()
            store.objectsOf(clazz).toList().forEach { store.remove(it) }
        }
    }

    /** Stores a copy of obj; an object with the same primary key already stored is refused. */
    fun <E : RealmModel> copyToRealm(obj: E): E {
        synchronized(store) {
            store.checkWrite()
            return store.copyIn(obj, update = false)
        }
    }

    /** Stores a copy of obj, or writes it over the stored object with the same primary key. */
    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E {
        synchronized(store) {
            store.checkWrite()
            return store.copyIn(obj, update = true)
        }
    }

    /** A copy of a stored object that is no longer tied to the Realm. */
    fun <E : RealmModel> copyFromRealm(obj: E): E {
        checkOpen()
        synchronized(store) {
            return store.copyOut(obj, IdentityHashMap())
        }
    }

    private fun checkOpen() = check(!isClosed) { "This Realm instance has already been closed" }

    companion object {
        private const val DEFAULT_NAME = "default.realm"
        private val stores = HashMap<String, Store>()
        private var defaultConfiguration = RealmConfiguration(DEFAULT_NAME)

        @JvmStatic
        fun getDefaultInstance(): Realm = synchronized(stores) {
            Realm(stores.getOrPut(defaultConfiguration.realmFileName) { Store() })
        }

        @JvmStatic
        fun getDefaultConfiguration(): RealmConfiguration? = defaultConfiguration

        /** Drops every object stored under the configuration. */
        @JvmStatic
        fun deleteRealm(configuration: RealmConfiguration): Boolean = synchronized(stores) {
            stores.remove(configuration.realmFileName)
            true
        }

        internal fun storeOf(obj: Any): Store? = synchronized(stores) {
            stores.values.firstOrNull { store -> synchronized(store) { store.holds(obj) } }
        }
    }

    /** The objects of one configuration, by class; embedded objects are listed under their own class too. */
    internal class Store {
        private var objects = HashMap<Class<*>, MutableList<Any>>()
        var writer: Realm? = null

        fun checkWrite() = check(writer != null) { "Cannot modify managed objects outside of a write transaction" }

        fun objectsOf(clazz: Class<*>): MutableList<Any> = objects.getOrPut(clazz) { ArrayList() }

        fun holds(obj: Any): Boolean = objects[obj.javaClass]?.any { it === obj } == true

        fun snapshot(): HashMap<Class<*>, MutableList<Any>> =
            HashMap(objects.mapValues { (_, list) -> ArrayList(list) })

        fun restore(saved: HashMap<Class<*>, MutableList<Any>>) {
            objects = saved
        }

        fun remove(obj: Any) {
            objects[obj.javaClass]?.removeAll { it === obj }
            // Embedded objects go with their owner; links to obj are dropped from the other lists.
            for (field in fieldsOf(obj.javaClass)) {
                val value = field.get(obj)
                if (value is RealmList<*>) value.filterNotNull().filter { isEmbedded(it.javaClass) }.forEach { remove(it) }
            }
            for (list in objects.values) for (owner in list) for (field in fieldsOf(owner.javaClass)) {
                (field.get(owner) as? RealmList<*>)?.removeAll { it === obj }
            }
        }

        fun <E : Any> copyIn(obj: E, update: Boolean): E {
            if (holds(obj)) return obj
            val clazz = obj.javaClass
            val key = fieldsOf(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            if (key == null) {
                require(!update) { "${clazz.simpleName} has no primary key, so it cannot be updated" }
            } else {
                @Suppress("UNCHECKED_CAST")
                val existing = objectsOf(clazz).firstOrNull { key.get(it) == key.get(obj) } as E?
                if (existing != null) {
                    require(update) { "A ${clazz.simpleName} with primary key '${key.get(obj)}' already exists" }
                    fill(existing, obj, update, replacing = true)
                    return existing
                }
            }
            val copy = newInstance(clazz)
            fill(copy, obj, update, replacing = false)
            objectsOf(clazz).add(copy)
            return copy
        }

        private fun fill(target: Any, source: Any, update: Boolean, replacing: Boolean) {
            for (field in fieldsOf(source.javaClass)) {
                val value = field.get(source)
                val old = field.get(target)
                // The embedded objects of the overwritten version go with it.
                if (replacing && old is RealmList<*>) old.filterNotNull().filter { isEmbedded(it.javaClass) }.forEach { remove(it) }
                field.set(target, when (value) {
                    is RealmList<*> -> RealmList<Any?>().apply { value.forEach { add(copyLinked(it, update)) } }
                    else -> copyLinked(value, update)
                })
            }
        }

        private fun copyLinked(value: Any?, update: Boolean): Any? = when {
            value !is RealmModel -> value
            isEmbedded(value.javaClass) -> newInstance(value.javaClass).also { fill(it, value, update, replacing = false); objectsOf(it.javaClass).add(it) }
            else -> copyIn(value, update)
        }

        fun <E : Any> copyOut(obj: E, copies: IdentityHashMap<Any, Any>): E {
            @Suppress("UNCHECKED_CAST")
            copies[obj]?.let { return it as E }
            val copy = newInstance(obj.javaClass)
            copies[obj] = copy
            for (field in fieldsOf(obj.javaClass)) {
                val value = field.get(obj)
                field.set(copy, when (value) {
                    is RealmList<*> -> RealmList<Any?>().apply { value.forEach { add(if (it is RealmModel) copyOut(it, copies) else it) } }
                    is RealmModel -> copyOut(value, copies)
                    else -> value
                })
            }
            return copy
        }

        /** The objects that link to obj through the list field that a @LinkingObjects field names. */
        fun linkingObjects(obj: Any, field: Field): List<Any> {
            val listName = field.getAnnotation(LinkingObjects::class.java)!!.value
            val origin = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
            val listField = fieldsOf(origin).first { it.name == listName }
            return objectsOf(origin).filter { owner -> (listField.get(owner) as? List<*>)?.any { it === obj } == true }
        }
    }
}

private fun isEmbedded(clazz: Class<*>) = clazz.getAnnotation(RealmClass::class.java)?.embedded == true

private fun <E> newInstance(clazz: Class<E>): E =
    clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

private val fieldCache = HashMap<Class<*>, List<Field>>()

/** The stored fields of a class and its superclasses; linking-object fields are left out. */
internal fun fieldsOf(clazz: Class<*>): List<Field> = synchronized(fieldCache) {
    fieldCache.getOrPut(clazz) {
        generateSequence(clazz) { it.superclass }
            .takeWhile { it != Any::class.java && it != RealmObject::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
            .filter { !it.isAnnotationPresent(LinkingObjects::class.java) }
            .onEach { it.isAccessible = true }
            .toList()
    }
}

/** A declared field of the class by name, linking-object fields included. */
internal fun fieldNamed(clazz: Class<*>, name: String): Field =
    generateSequence(clazz) { it.superclass }
        .mapNotNull { c -> c.declaredFields.firstOrNull { it.name == name } }
        .firstOrNull()?.apply { isAccessible = true }
        ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${clazz.simpleName}'")
