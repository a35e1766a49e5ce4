/*
 * Wraps Cloud Firestore for the app's remote config checks, member online status, one-to-one chat
 * messages and per-member conversation history. Every method works through the db field, so init
 * must run on the shared instance before anything else, and unsendHistory also needs ctx. Messages
 * live in a channel document keyed by the ordered pair of member ids. Each member keeps a history
 * entry per partner, written for both sides on every send. Reading incoming messages marks them
 * read, which then clears the reader's unread flag in history; the local member id, nickname,
 * photo and level all come from PreferencesUtil.
 */
package com.dorlatia.utils.firebase

import android.content.Context
import com.dorlatia.R
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.model.ChatData
import com.dorlatia.utils.model.MessageData
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

/**
 * The constructor is private, so all callers share the companion's lazily created instance and its
 * db and ctx state.
 */
class FirebaseHelper private constructor() {
    /**
     * Keeps the context only for resource strings used by unsendHistory; the Firestore handle is
     * taken from the default app.
     */
    fun init(context: Context) {
        ctx = context
        db = FirebaseFirestore.getInstance()
    }

    /**
     * Token retrieval is asynchronous; the preference is only written when the task succeeds with
     * a non-null token, and failures are dropped without a callback.
     */
    fun getToken() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                task.takeIf { it.isSuccessful }?.result?.token?.let { deviceToken ->
                    Timber.e("fcm token received")
                    PreferencesUtil.instance.fcmToken = deviceToken
                }
            }
    }

    /**
     * The snapshot listener is never handed back to the caller, so it stays registered and can
     * call onServerOffline again on every later change where the flag is true.
     */
    fun checkServerStatus(
        onServerOffline: () -> Unit = {}
    ) {
        db.collection(FirebaseConstants.FIR_COL_CONFIG).document(FirebaseConstants.APP_SHUT_DOWN)
            .addSnapshotListener { snapshot: DocumentSnapshot?, _: FirebaseFirestoreException? ->
                Timber.e("APP_SHUT_DOWN:" + snapshot?.data)
                try {
                    // A missing document, missing field or error snapshot makes this cast throw,
                    // and the catch turns that into no action.
                    val status = snapshot?.data?.get(FirebaseConstants.AppShutDown.ANDROID) as Boolean
                    if (status) onServerOffline()
                } catch (ignored: Exception) {
                }
            }
    }

    /**
     * Like checkServerStatus, this listener is never removed and re-runs the comparison on each
     * change of the config document.
     */
    fun checkAppVersion(
        onUpdateVersion: (String) -> Unit = {}
    ) {
        db.collection(FirebaseConstants.FIR_COL_CONFIG).document(FirebaseConstants.APP_VERSION_LIMIT)
            .addSnapshotListener { snapshot: DocumentSnapshot?, _: FirebaseFirestoreException? ->
                Timber.e("APP_VERSION_LIMIT:" + snapshot?.data)
                try {
                    val version: String = snapshot?.data?.get(FirebaseConstants.AppVersionLimit.ANDROID) as String
                    val url: String = snapshot?.data?.get(FirebaseConstants.AppVersionLimit.ANDROID_URL) as String
                    // The remote version is compared only for inequality with the literal "1.0.0",
                    // so any different value, older or newer, triggers the callback with the
                    // download url.
                    if ("1.0.0" != version) onUpdateVersion(url)
                } catch (e: Exception) {
                    System.out.print(e.message)
                }
            }
    }

    /**
     * Unlike the two checks above, this is a single read, so the decision is made once per call
     * and nothing fires on later changes.
     */
    fun checkAppInitialData(
        onSkipUpdate: () -> Unit = {},
        onUpdateInitialData: (update_time: Long) -> Unit = {}
    ) {
        db.collection(FirebaseConstants.FIR_COL_CONFIG).document(FirebaseConstants.APP_INITIAL)
            .get()
            .addOnSuccessListener { snapshot ->
                snapshot?.data?.get(FirebaseConstants.AppInitial.UPDATE)?.let {
                    // Only whole seconds are compared; nanoseconds of the Timestamp are ignored.
                    val onlineUpdateTime: Long = (it as Timestamp).seconds
                    val localUpdateTime = PreferencesUtil.instance.initUpdateTime
                    Timber.e("APP_INITIAL:$onlineUpdateTime, Local:$localUpdateTime")
                    // The local time is only read here, never written; two matching second values
                    // lead to onSkipUpdate, any mismatch passes the online value on.
                    if (onlineUpdateTime != localUpdateTime) {
                        onUpdateInitialData(onlineUpdateTime)
                    } else {
                        onSkipUpdate()
                    }
                    return@addOnSuccessListener
                }
                // Reached when the document or its update field is absent, so callers get 0L
                // instead of a real time.
                onUpdateInitialData(0L)
            }
    }

    fun offline(){
        editMemberStatus(FirebaseConstants.OFFLINE)
    }

    fun online(){
        editMemberStatus(FirebaseConstants.ONLINE)
    }

    /**
     * Does nothing when logged out; otherwise it reads the member document first and updates
     * ONLINE only if that document exists, costing two round trips per call.
     */
    private fun editMemberStatus(status: Int) {
        if (PreferencesUtil.instance.isLogin) {
            val memId = PreferencesUtil.instance.memberId
            val docReferences = db.collection(FirebaseConstants.FIR_COL_MEMBERS).document(memId.toString())
            docReferences
                .get()
                .addOnSuccessListener { document ->
                    if (document.exists()) {
                        docReferences
                            .update(FirebaseConstants.Member.ONLINE, status)
                            .addOnSuccessListener {
                                Timber.e(status.toString())
                            }
                    }
                }
        }
    }

    /**
     * Orders the pair so both members derive the same channel: my id 7 with other 3 gives "3-7",
     * and my id 3 with other 7 also gives "3-7".
     */
    private fun channelName(otherMemId: Int): String {
        val myMemId = PreferencesUtil.instance.memberId
        return if (myMemId > otherMemId) "$otherMemId-$myMemId" else "$myMemId-$otherMemId"
    }

    fun getColRefMsg(memberId: Int): CollectionReference = db.collection(FirebaseConstants.FIR_COL_CHANNELS)
        .document(channelName(memberId))
        .collection(FirebaseConstants.MESSAGES)

    /**
     * One-shot read of the newest page, ordered by creation time descending; for a plain read
     * every returned document appears as an ADDED change.
     */
    fun getChatListen(
        memberId: Int,
        onAdded: (List<MessageData>) -> Unit = {}
    ) {
        getColRefMsg(memberId)
            .orderBy(FirebaseConstants.Message.CREATE, Query.Direction.DESCENDING)
            .limit(FirebaseConstants.MESSAGE_LIMIT_NUMBER)
            .get()
            .addOnSuccessListener { value ->
                if (value != null) {
                    value?.documentChanges?.let {
                        Timber.e(it.map { c -> "${c.type}, ${c?.document?.data}" }.toString())
                        // Marking runs before conversion, so incoming unread messages are flagged
                        // on the server even though the list handed to onAdded still carries the
                        // values as read.
                        updateMessageReadType(value?.documentChanges, memberId)
                        val msgDataList = documentToMessageData(value?.documentChanges)
                        msgDataList?.let { onAdded(it) }
                    }
                }
            }
    }

    /**
     * Pages backwards from the cursor ds, which should be the oldest snapshot the caller already
     * holds.
     */
    fun getMoreChatListen(
        ds: DocumentSnapshot,
        memberId: Int,
        onAdded: (List<MessageData>, canLoadMore: Boolean) -> Unit = {msg, can -> },
        onResponse: () -> Unit = {}
    ) {
        getColRefMsg(memberId)
            .orderBy(FirebaseConstants.Message.CREATE, Query.Direction.DESCENDING)
            .limit(FirebaseConstants.MESSAGE_LIMIT_NUMBER)
            .startAfter(ds)
            .get()
            .addOnSuccessListener { value ->
                if (value != null) {
                    value?.documentChanges?.let {
                        Timber.e(it.map { c -> "${c.type}, ${c?.document?.data}" }.toString())
                        updateMessageReadType(value?.documentChanges, memberId)
                        val msgDataList = documentToMessageData(value?.documentChanges)
                        // canLoadMore is true only when the converted list is exactly a full page;
                        // documents dropped for lacking CREATE lower the count, and an empty page
                        // skips onAdded entirely.
                        msgDataList?.let { onAdded(it, msgDataList.size.toLong() == FirebaseConstants.MESSAGE_LIMIT_NUMBER) }
                    }
                }
                // Runs after any onAdded call and even when the page was empty, but not when the
                // read fails.
                onResponse()
            }
    }

    /**
     * Live version of getChatListen; the caller owns the returned registration and must remove it
     * to stop updates.
     */
    fun registerChatListen(
        memberId: Int,
        onAdded: (List<MessageData>) -> Unit = {}
    ) : ListenerRegistration {
        return getColRefMsg(memberId)
            .orderBy(FirebaseConstants.Message.CREATE, Query.Direction.DESCENDING)
            .limit(FirebaseConstants.MESSAGE_LIMIT_NUMBER)
            .addSnapshotListener { value, e ->
                if (e != null) {
                    Timber.e(e)
                    return@addSnapshotListener
                }
                // The first snapshot delivers the current page as ADDED; later snapshots carry
                // only the changes, including MODIFIED ones, which are converted too but never
                // marked read.
                if (value != null) {
                    value?.documentChanges?.let {
                        Timber.e("size:${it.size}, " + it.map { c -> "${c.type}, ${c?.document?.data}" }.toString())
                        updateMessageReadType(value?.documentChanges, memberId)
                        val msgDataList = documentToMessageData(value?.documentChanges)
                        msgDataList?.let { onAdded(it) }
                    }
                }
            }
    }

    /**
     * Shared by sendSticker and sendText; only the type value differs between them.
     */
    private fun sendMessage(
        toMemberId: Int,
        message: String,
        toMemberNickName: String,
        type: Int,
        toMemberPhoto: String,
        toMemberLevel: Int,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        val myMemberId = PreferencesUtil.instance.memberId
        // Sending to oneself is rejected up front, since channelName would otherwise produce an
        // "n-n" channel.
        if (myMemberId == toMemberId) {
            onFailure()
            return
        }

        val colRefMsg = getColRefMsg(toMemberId)
        // document() creates the id locally, which lets the message store its own id for later
        // unsend calls.
        val docRef: DocumentReference = colRefMsg.document()
        // The same server timestamp sentinel is used for the message and both history entries; the
        // server resolves each write separately.
        val time = FieldValue.serverTimestamp()
        val msgData = hashMapOf(
            FirebaseConstants.Message.CREATE to time,
            FirebaseConstants.Message.DEL to false,
            FirebaseConstants.Message.DOCUMENT_ID to docRef.id,
            FirebaseConstants.Message.FROM to myMemberId,
            FirebaseConstants.Message.FROM_NICKNAME to "",
            FirebaseConstants.Message.MSG to message,
            FirebaseConstants.Message.READ to false,
            FirebaseConstants.Message.TO to toMemberId,
            FirebaseConstants.Message.TO_NICKNAME to "",
            FirebaseConstants.Message.TYPE to type
        )
        // History is written only after the message write succeeds and after onSuccess has run;
        // history failures are never reported to the caller.
        docRef.set(msgData)
            .addOnSuccessListener {
                onSuccess()
                addHistory(toMemberId, message, toMemberNickName, type, toMemberPhoto, time, toMemberLevel)
            }
            .addOnFailureListener { onFailure() }
    }

    fun sendSticker(memberId: Int,
                    stickerPath: String,
                    nickname: String,
                    photo: String,
                    level: Int,
                    onSuccess: () -> Unit = {},
                    onFailure: () -> Unit = {}
    ) {
        // The lambdas simply forward, so the caller's callbacks fire exactly as sendMessage
        // reports.
        sendMessage(
            memberId, stickerPath, nickname, FirebaseConstants.MessageType.IMAGE_PATH, photo, level, {
                onSuccess()
            }, {
                onFailure()
            }
        )
    }

    fun sendText(
        memberId: Int,
        message: String,
        nickname: String,
        photo: String,
        level: Int,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        sendMessage(
            memberId, message, nickname, FirebaseConstants.MessageType.TEXT, photo, level, {
                onSuccess()
            }, {
                onFailure()
            }
        )
    }

    /**
     * Marks as read only messages sent by the other member; the local member's own messages are
     * left untouched.
     */
    private fun updateMessageReadType(
        documents: List<DocumentChange>?,
        otherMemId: Int
    ) {
        if (documents.isNullOrEmpty()) return
        if (PreferencesUtil.instance.memberId != otherMemId) {
            // Only ADDED changes are considered, so edits such as a DEL flag change never trigger
            // marking.
            val filterType = documents.filter { it.type == DocumentChange.Type.ADDED }
            filterType.forEach { dcm ->
                val fromStr =
                    (dcm.document.data[FirebaseConstants.Message.FROM]).toString()
                if (fromStr == otherMemId.toString()) {
                    val read = dcm.document.data[FirebaseConstants.Message.READ] as Boolean
                    if (!read) {
                        getColRefMsg(otherMemId)
                            .document(dcm.document.id)
                            .update(FirebaseConstants.Message.READ, true)
                            .addOnSuccessListener {
                                Timber.e(dcm.document.id)
                                // Each message marked successfully resets the history unread flag,
                                // so several unread messages cause several identical updates.
                                updateHistoryReadType(otherMemId)
                            }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null or empty input and also when every change is filtered out, so callers
     * only see non-empty lists.
     */
    private fun documentToMessageData(documents: List<DocumentChange>?): List<MessageData>? {
        if (documents.isNullOrEmpty()) return null
        val msgDataList = mutableListOf<MessageData>()
        val msgDataListNeedToInsert = documents
            .filter { it?.document?.data?.get(FirebaseConstants.Message.CREATE) != null }
        msgDataList.addAll(
            msgDataListNeedToInsert
                .map {
                    // Converts via a Gson round trip from the document map to JSON and back, so
                    // MessageData property names must match the Firestore keys.
                    Gson().fromJson(Gson().toJson(it?.document?.data), MessageData::class.java)
                }
        )
        if (msgDataList.isNotEmpty()) {
            msgDataList.forEach { message ->
                message.chatType =
                    if (message.del) FirebaseConstants.ChatType.UNSEND
                    else if (message.to == PreferencesUtil.instance.memberId) FirebaseConstants.ChatType.FROM_TEXT
                    else FirebaseConstants.ChatType.TO_TEXT
                // Produces year/month/day followed by an abbreviated English weekday, independent
                // of the device locale.
                message.date = SimpleDateFormat("yyyy/MM/dd E", Locale.ENGLISH)
                    .format(message.create.toDate())
            }
            if (msgDataList.size > 1)
                // The query returns newest first, and this reorders ascending: creation times c3,
                // c2, c1 become c1, c2, c3, so the newest message ends up last.
                msgDataList.sortBy { s -> s.create }
            return msgDataList
        }
        return null
    }

    /**
     * Unsending only sets DEL and keeps the document; isLast is the caller's statement that this
     * was the latest message, which also rewrites both history previews.
     */
    fun unsendMessage(documentId: String, memberId: Int, isLast: Boolean = false) {
        getColRefMsg(memberId).document(documentId).update(FirebaseConstants.Message.DEL, true)
            .addOnSuccessListener {
                Timber.e("unsend:$documentId, $isLast")
                if (isLast) unsendHistory(memberId)
            }
    }

    /**
     * History entries are nested under the members collection as
     * members/{owner}/HISTORY/{partner}.
     */
    fun getColRefHistory(): CollectionReference = db.collection(FirebaseConstants.FIR_COL_MEMBERS)

    private fun addHistory(
        toMemberId: Int,
        message: String,
        toMemberNickName: String,
        type: Int,
        toMemberPhoto: String,
        time: FieldValue,
        toMemberLevel: Int
    ) {
        val myMemId = PreferencesUtil.instance.memberId
        val myHistoryRef = getColRefHistory().document(myMemId.toString())
            .collection(FirebaseConstants.HISTORY)
            .document(toMemberId.toString())
        val otherHistoryRef = getColRefHistory().document(toMemberId.toString())
            .collection(FirebaseConstants.HISTORY)
            .document(myMemId.toString())
        Timber.e("addHistory:MyDcm:$myHistoryRef, OtherDcm:$otherHistoryRef")
        // The sender's entry starts with NEW 0 and describes the recipient; the recipient's entry
        // gets NEW 1 and describes the sender from local preferences.
        val myHistory = hashMapOf(
            FirebaseConstants.History.UPDATE to time,
            FirebaseConstants.History.MSG to message,
            FirebaseConstants.History.NEW to 0,
            FirebaseConstants.History.NICKNAME to toMemberNickName,
            FirebaseConstants.History.MEM_ID to toMemberId,
            FirebaseConstants.History.TYPE to type,
            FirebaseConstants.History.PHOTO to toMemberPhoto,
            FirebaseConstants.History.LEVEL to toMemberLevel
        )
        val otherHistory = hashMapOf(
            FirebaseConstants.History.UPDATE to time,
            FirebaseConstants.History.MSG to message,
            FirebaseConstants.History.NEW to 1,
            FirebaseConstants.History.NICKNAME to PreferencesUtil.instance.nickName,
            FirebaseConstants.History.MEM_ID to myMemId,
            FirebaseConstants.History.TYPE to type,
            FirebaseConstants.History.PHOTO to PreferencesUtil.instance.photo,
            FirebaseConstants.History.LEVEL to PreferencesUtil.instance.level
        )
        // The two writes are independent and unbatched, and set replaces each whole entry, so NEW
        // is set to 1 rather than counted up.
        myHistoryRef.set(myHistory)
        otherHistoryRef.set(otherHistory)
    }

    /**
     * Clears only the local member's entry for this partner; the partner's copy is unaffected.
     */
    private fun updateHistoryReadType(otherMemId: Int) {
        getColRefHistory()
            .document(PreferencesUtil.instance.memberId.toString())
            .collection(FirebaseConstants.HISTORY)
            .document(otherMemId.toString())
            .update(FirebaseConstants.History.NEW, 0)
            .addOnSuccessListener { Timber.e("updateHistoryReadType:success") }
    }

    private fun unsendHistory(otherMemId: Int) {
        val myMemId = PreferencesUtil.instance.memberId.toString()
        val myHistoryRef = getColRefHistory().document(myMemId)
            .collection(FirebaseConstants.HISTORY)
            .document(otherMemId.toString())
        val otherHistoryRef = getColRefHistory().document(otherMemId.toString())
            .collection(FirebaseConstants.HISTORY)
            .document(myMemId)

        // ctx must have been set by init, or this access throws.
        // Both previews become text, so an unsent sticker no longer reads as a sticker
        myHistoryRef.update(FirebaseConstants.History.MSG, ctx.getString(R.string.unsend_msg),
            FirebaseConstants.History.TYPE, FirebaseConstants.MessageType.TEXT)
            .addOnSuccessListener { Timber.e("unsendHistory $myMemId:success") }
        otherHistoryRef.update(FirebaseConstants.History.MSG, ctx.getString(R.string.unsend_msg),
            FirebaseConstants.History.TYPE, FirebaseConstants.MessageType.TEXT)
            .addOnSuccessListener { Timber.e("unsendHistory $otherMemId:success") }
    }

    /**
     * Listens to the whole history subcollection, newest update first; the first snapshot reports
     * every entry as ADDED, and the caller must remove the returned registration.
     */
    fun registerHistoryListen(
        onSuccess: (List<ChatData>) -> Unit = {},
        onRemove: (List<ChatData>) -> Unit = {}
    ): ListenerRegistration {
        return getColRefHistory()
                .document(PreferencesUtil.instance.memberId.toString())
                .collection(FirebaseConstants.HISTORY)
                .orderBy(FirebaseConstants.History.UPDATE, Query.Direction.DESCENDING)
                .addSnapshotListener { value, error ->
                    if (error != null) {
                        Timber.e("listen:error, $error")
                        return@addSnapshotListener
                    }
                    if (value != null) {
                        value?.documentChanges?.let {
                            Timber.e(it.map { c -> "${c.type}, ${c?.document?.data}" }.toString())
                            documentToChatData(
                                value?.documentChanges,
                                onAdded = {
                                    Timber.e("onAdded:$it")
                                    onSuccess(it)
                                },
                                onRemove = {
                                    onRemove(it)
                                }
                            )
                        }
                    }
                }
    }

    /**
     * Checks only the changes in each snapshot, not the full list, so a snapshot whose changes
     * carry no entry with new == 1 does not fire even if older unread entries remain.
     */
    fun registerUnreadListen(
        onNewMsg: () -> Unit = {}
    ): ListenerRegistration {
        return getColRefHistory()
                .document(PreferencesUtil.instance.memberId.toString())
                .collection(FirebaseConstants.HISTORY)
                .orderBy(FirebaseConstants.History.UPDATE, Query.Direction.DESCENDING)
                .addSnapshotListener { value, error ->
                    if (error != null) {
                        Timber.e("listen:error, $error")
                        return@addSnapshotListener
                    }
                    if (value != null) {
                        value?.documentChanges?.let {
                            Timber.e(it.map { c -> "${c.type}, ${c?.document?.data}" }.toString())
                            val list = it.map { c ->
                                Gson().fromJson(Gson().toJson(c?.document?.data), ChatData::class.java)
                            }
                            // REMOVED changes are mapped as well, so a removed entry with new == 1
                            // also triggers onNewMsg.
                            if (list.any { s -> s.new == 1 }) onNewMsg()
                        }
                    }
                }
    }

    /**
     * ADDED and MODIFIED changes go to onAdded and REMOVED ones to onRemove; each callback runs
     * only for a non-empty list, added before removed.
     */
    fun documentToChatData(
        documents: List<DocumentChange>?,
        onAdded: (List<ChatData>) -> Unit,
        onRemove: (List<ChatData>) -> Unit
    ) {
        documents
            ?.filter { it.type != DocumentChange.Type.REMOVED }
            ?.run {
                val list = map { c ->
                    Gson().fromJson(Gson().toJson(c?.document?.data), ChatData::class.java)
                }
                if (list.isNotEmpty()) onAdded(list)
            }
        documents
            ?.filter { it.type == DocumentChange.Type.REMOVED }
            ?.run {
                val list = map { c ->
                    Gson().fromJson(Gson().toJson(c?.document?.data), ChatData::class.java)
                }
                if (list.isNotEmpty()) onRemove(list)
            }
    }

    /**
     * Deletes only the local member's entry; the partner's entry and the channel messages remain.
     */
    fun deleteHistory(memberId: Int) {
        getColRefHistory()
            .document(PreferencesUtil.instance.memberId.toString())
            .collection(FirebaseConstants.HISTORY)
            .document(memberId.toString())
            .delete()
            .addOnSuccessListener { Timber.e("$memberId: DocumentSnapshot successfully deleted!") }
            .addOnFailureListener { Timber.e("$memberId: Error deleting document") }
    }

    /**
     * Assigned only by init; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var db: FirebaseFirestore
    lateinit var ctx: Context

    companion object {
        /**
         * by lazy defaults to synchronized initialization, so concurrent first accesses still
         * create a single instance.
         */
        val instance: FirebaseHelper by lazy { FirebaseHelper() }
    }
}
