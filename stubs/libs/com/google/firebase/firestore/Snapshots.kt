// Stand-in for Cloud Firestore's snapshots: what the in-memory store of FirebaseFirestore hands to
// get() callers and snapshot listeners.
package com.google.firebase.firestore

/** A document as read; [data] is null when the document does not exist. */
open class DocumentSnapshot internal constructor(val id: String, open val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null
}

/** A document of a query result, which always exists. */
class QueryDocumentSnapshot internal constructor(id: String, override val data: Map<String, Any?>) :
    DocumentSnapshot(id, data)

class QuerySnapshot internal constructor(val documentChanges: List<DocumentChange>)

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}
