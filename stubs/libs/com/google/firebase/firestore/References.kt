// Stand-in for Cloud Firestore's queries and references, working on the in-memory store of
// FirebaseFirestore. Document paths are "collection/doc/collection/doc...".
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null,
    private val after: DocumentSnapshot? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction): Query =
        Query(db, path, orders + (field to direction), limit, after)

    fun limit(limit: Long): Query = Query(db, path, orders, limit, after)

    fun startAfter(snapshot: DocumentSnapshot): Query = Query(db, path, orders, limit, snapshot)

    /** Every document of the result, as ADDED changes. */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(changes(emptyList(), run())))

    /** First every document of the result as ADDED, then the changes each write makes to it. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: List<QueryDocumentSnapshot>? = null
        return db.listen({
            val now = run()
            val changes = changes(last.orEmpty(), now)
            QuerySnapshot(changes).takeIf { last == null || changes.isNotEmpty() }.also { last = now }
        }) { listener.onEvent(it, null) }
    }

    // Documents without an ordered field are left out; ties go by id, in the last direction.
    private val order = Comparator<DocumentSnapshot> { a, b ->
        for ((field, direction) in orders) {
            val c = compareField(a.data?.get(field), b.data?.get(field))
            if (c != 0) return@Comparator if (direction == Direction.DESCENDING) -c else c
        }
        if (orders.lastOrNull()?.second == Direction.DESCENDING) b.id.compareTo(a.id) else a.id.compareTo(b.id)
    }

    private fun run(): List<QueryDocumentSnapshot> {
        val sorted = db.list(path).filter { doc -> orders.all { doc.data.containsKey(it.first) } }.sortedWith(order)
        val start = after?.let { cursor -> sorted.filter { order.compare(it, cursor) > 0 } } ?: sorted
        return limit?.let { start.take(it.toInt()) } ?: start
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    /** A new document with an automatic id. */
    fun document(): DocumentReference = document((1..20).map { ID_CHARS.random() }.joinToString(""))

    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, db.read(path)))

    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Void> {
        db.write(path, data)
        return Tasks.forResult(null)
    }

    /** Changes the given fields (pairs of name and value); fails when the document is missing. */
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        val fields = mapOf(field to value) + moreFieldsAndValues.toList().chunked(2).associate { it[0] as String to it[1] }
        return if (db.write(path, fields, merge = true)) Tasks.forResult(null)
        else Tasks.forException(FirebaseFirestoreException("No document to update: $path"))
    }

    fun delete(): Task<Void> {
        db.write(path, null)
        return Tasks.forResult(null)
    }

    /** First the document as it is, then again each time a write changes it. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        var first = true
        var last: Map<String, Any?>? = null
        return db.listen({
            val now = db.read(path)
            DocumentSnapshot(id, now).takeIf { first || now != last }.also { first = false; last = now }
        }) { listener.onEvent(it, null) }
    }
}

/** What turns the result [old] into [now]: REMOVED first, then ADDED and MODIFIED in result order. */
private fun changes(old: List<QueryDocumentSnapshot>, now: List<QueryDocumentSnapshot>): List<DocumentChange> {
    val before = old.associateBy { it.id }
    val ids = now.mapTo(HashSet()) { it.id }
    return old.filter { it.id !in ids }.map { DocumentChange(DocumentChange.Type.REMOVED, it) } +
        now.mapNotNull { doc ->
            when (before[doc.id]?.data) {
                null -> DocumentChange(DocumentChange.Type.ADDED, doc)
                doc.data -> null
                else -> DocumentChange(DocumentChange.Type.MODIFIED, doc)
            }
        }
}

private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

// Firestore's order of values: null, booleans, numbers, timestamps, strings, others.
private fun rank(value: Any?) = when (value) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is Timestamp -> 3
    is String -> 4
    else -> 5
}

@Suppress("UNCHECKED_CAST")
private fun compareField(a: Any?, b: Any?): Int = when {
    rank(a) != rank(b) -> rank(a) - rank(b)
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is Comparable<*> && a.javaClass == b?.javaClass -> (a as Comparable<Any>).compareTo(b)
    else -> 0
}
