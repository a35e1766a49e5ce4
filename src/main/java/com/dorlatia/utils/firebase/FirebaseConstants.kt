/*
 * Gathers the shared key strings and integer codes used by the chat code: top-level names for
 * collections and config documents, plus nested objects that scope the field keys of message and
 * history records and the numeric codes for message kinds, chat row kinds and edit options.
 */
package com.dorlatia.utils.firebase

object FirebaseConstants {
    object AppInitial {
        val UPDATE = "update"
    }

    object AppVersionLimit {
        val ANDROID = "android"
        val ANDROID_URL = "android_url"
    }

    object AppShutDown {
        val ANDROID = "android"
    }

    object Member {
        val ONLINE = "online"
    }

    const val FIR_COL_CONFIG = "fir_col_config"
    const val FIR_COL_MEMBERS = "fir_col_members"  //會員列表
    const val FIR_COL_CHANNELS = "fir_col_channels"
    const val MESSAGES = "messages"

    const val APP_VERSION_LIMIT = "app_version_limit"
    val APP_INITIAL = "app_initial"
    const val APP_SHUT_DOWN = "app_shut_down"
    val HISTORY = "history"

    const val DOCUMENT_ID = "document_id"

    const val OFFLINE = 0
    const val ONLINE = 1

    /**
     * Declared as a Long (20L), not an Int, so it can be passed directly where a Long count is
     * expected.
     */
    const val MESSAGE_LIMIT_NUMBER = 20L//單次get return的訊息上限

    //message欄位的key
    object Message {
        /**
         * Holds the same string as the top-level DOCUMENT_ID, so either constant yields the same
         * key.
         */
        const val DOCUMENT_ID = "document_id"
        const val TYPE = "type" // message type
        const val FROM = "from"
        const val FROM_NICKNAME = "from_nickname"
        const val TO = "to"
        const val TO_NICKNAME = "to_nickname"
        const val MSG = "msg"
        const val READ = "read"
        const val DEL = "del"
        const val CREATE = "create"
    }

    //訊息類型
    object MessageType {
        const val TEXT = 0
        const val IMAGE_PATH = 1
        const val CUSTOMER_SERVICE = 2 //客戶服務
    }

    //對話顯示聊天種類
    object ChatType {
        /**
         * FROM_* codes equal the matching MessageType codes, and each TO_* code is that value plus
         * 3; for example, IMAGE_PATH 1 maps to FROM_IMAGE_PATH 1 and to TO_IMAGE_PATH 4.
         */
        const val FROM_TEXT = 0
        const val FROM_IMAGE_PATH= 1
        const val FROM_CUSTOMER_SERVICE = 2
        const val TO_TEXT = 3
        const val TO_IMAGE_PATH = 4
        const val TO_CUSTOMER_SERVICE = 5
        /**
         * UNSEND (6) comes right after the six direction codes, and UNKNOWN (-1) lies outside the
         * 0..6 range.
         */
        const val UNSEND = 6//收回訊息
        const val UNKNOWN = -1
    }

    //聊天訊息編輯選項
    object ChatEdit{
        val ALL = 0
        val UNSEND = 1
        val COPY = 2
    }

    //history欄位的key
    object History {
        val UPDATE = "update"
        val MSG = "msg"
        val NEW = "new"
        val NICKNAME = "nickname"
        val MEM_ID = "mem_id"
        val TYPE = "type"
        val PHOTO = "photo"
        val LEVEL = "level"
    }
}
