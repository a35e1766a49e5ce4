// Stand-in for Cloud Firestore: one in-memory document store per process. Writes apply at once,
// snapshot listeners get their changes posted on the main looper, and one-shot results come
// through the real play-services Task.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.firebase.Timestamp

class FirebaseFirestore private constructor() {
    private val docs = LinkedHashMap<String, Map<String, Any?>>()
    private val watches = mutableListOf<Watch<*>>()
    private var lastWrite = Timestamp(0, 0)

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** Empties the store and stops every listener (for tests). */
    @Synchronized
    fun clearPersistence() {
        docs.clear()
        watches.toList().forEach { it.remove() }
    }

    @Synchronized
    internal fun read(path: String): Map<String, Any?>? = docs[path]

    @Synchronized
    internal fun list(collectionPath: String): List<QueryDocumentSnapshot> =
        docs.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, data) -> QueryDocumentSnapshot(path.substringAfterLast('/'), data) }

    /**
     * Stores [fields] as the document at [path] (null deletes it). With [merge] the fields are
     * added to the existing document, and nothing happens (false) when there is none.
     */
    @Synchronized
    internal fun write(path: String, fields: Map<String, Any?>?, merge: Boolean = false): Boolean {
        val old = docs[path]
        if (merge && old == null) return false
        if (fields == null) {
            docs.remove(path)
        } else {
            // Write times are kept distinct so that documents ordered by them keep their order.
            val now = Timestamp.now().let { if (it > lastWrite) it else Timestamp(lastWrite.seconds, lastWrite.nanoseconds + 1) }
            lastWrite = now
            docs[path] = (if (merge) old!! + fields else fields).mapValues { (_, value) ->
                when (value) {
                    is FieldValue -> now
                    is Int, is Short, is Byte -> (value as Number).toLong()
                    is Float -> value.toDouble()
                    else -> value
                }
            }
        }
        watches.forEach { it.fire() }
        return true
    }

    /**
     * Registers a listener. [next] is run now and after every write: it gives the event for the
     * store's current state, or null when there is nothing to report; [deliver] gets it on the
     * main looper unless the registration has been removed by then.
     */
    @Synchronized
    internal fun <T : Any> listen(next: () -> T?, deliver: (T) -> Unit): ListenerRegistration =
        Watch(next, deliver).also { watches += it; it.fire() }

    private inner class Watch<T : Any>(val next: () -> T?, val deliver: (T) -> Unit) : ListenerRegistration {
        @Volatile
        private var active = true

        fun fire() {
            val event = next() ?: return
            Handler(Looper.getMainLooper()).post { if (active) deliver(event) }
        }

        override fun remove() {
            active = false
            synchronized(this@FirebaseFirestore) { watches.remove(this) }
        }
    }

    companion object {
        private val shared = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

/** A value written in place of a field; serverTimestamp() becomes the write's time. */
class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}
