/*
 * Groups fixed values for the app in nested objects by area: registration flags, gender and range
 * bounds, network settings, Bundle keys, and integer codes for categories, item types, button
 * types, member levels, filters, chat menu entries and report types. The Category ids key three
 * maps, each of which gives a path string for some categories.
 */
package com.dorlatia.utils

object Constants {
    const val IS_TEST_REGISTER = false //true:不需要驗證碼直接註冊
    const val BE_SERVICE = false //true:客服聊天 false:好室友平台
    const val DEFAULT_INT = -1 //沒收到參數預設值

    const val MALE = 1
    const val FEMALE = 2

    const val MIN_AGE = 20
    const val MAX_AGE = 60

    const val MIN_HEIGHT = 140
    const val MAX_HEIGHT = 230

    const val ACTION_FCM = "ACTION_FCM" //自定義廣播名稱

    object Network {
        //api
        const val URL = "https://server.company.example/" //正式區
        /**
         * Built by appending "api/" to URL, so URL has to keep its trailing slash for the two
         * parts to join into one path.
         */
        const val URL_API = "${URL}api/"

        const val METHOD_ADD = 0
        const val METHOD_DELETE = 1 //刪除留言

        const val PAGE_MAX_RECORD = 10
        /**
         * Holds a whole header line in "Name: value" form, not just the value.
         */
        const val HEADER_CONTENT_TYPE = "Content-Type: application/json"
        const val HEADER_TOKEN = "token_info"
        const val STATUS_OK = 1000
        const val STATUS_TOKEN_EXPIRED = 4010 //token過期
        const val IS_PRODUCT = true
    }

    /**
     * These are plain vals rather than const, so they are read through the object at run time
     * instead of being inlined where they are used.
     */
    object BundleKey {
        val MEMBER_ID = "member_id"
        val BLOCK_ID = "block_id"
        val IS_BLOCK = "is_block"
        val IS_FAV = "is_fav"
    }

    const val REQUEST_KEY_MEMBER = "request_key_member"

    object Category {
        /**
         * The ids run from 0 to 21 with no gaps or repeats; each of the three maps below covers a
         * different subset of them.
         */
        val HOME = 0
        val GENTLE = 1 //溫柔型
        val LADY = 2 //成熟型
        val RANK = 3 //人氣排行
        val NEW = 4 //最新註冊
        val SEARCH = 5 //搜尋
        val PREVIEW = 6 //篩選
        val HISTORY = 7 //瀏覽記錄
        val WHOLOOKS = 8 //誰看過我
        val FAVORITE = 9 //我的最愛
        val BLOCK = 10 //隱藏名單
        val FRIENDSHIP = 11 //交友條款
        val ACTIVITY = 12 //活動中心
        val SERVICE = 13 //客服中心
        val CENTER = 14 //個人中心
        val PROJECT = 15 //活動招人
        val SHARE = 16 //見面分享
        val RECOMMEND = 17 //優質推荐
        val MODIFY = 18 //編輯資料
        val MYDEAL = 19 //我的條件
        val CHANGEPWD = 20 //更換密碼;註冊變更密碼
        val PERSONAL = 21
    }

    /**
     * A lookup with get for a category that is not in this map, such as Category.SEARCH, returns
     * null.
     */
    val CategoryActivityPath = mutableMapOf(
            Category.FRIENDSHIP to "friendship", //交友條款
            Category.ACTIVITY to "activity", //活動中心
            Category.PROJECT to "recruitFriends", //活動招人
            Category.SHARE to "happinesSharing", //見面分享
            Category.RECOMMEND to "qualityRecommendation", //優質推薦
    )

    val CategoryMemberListPath = mutableMapOf(
            Category.GENTLE to "boys", //溫柔型
            Category.LADY to "girls", //成熟型
            Category.RANK to "popular", //人氣排行
            Category.NEW to "newFriends", //最新註冊
    )

    val CategoryEditPath = mutableMapOf(
            Category.FAVORITE to "editFavorite", //我的最愛
            Category.BLOCK to "editBlock", //隱藏名單
    )

    object Type {
        val DEFAULT = 0
        val TYPE2 = 1
        val TYPE3 = 2
        val TYPE4 = 3
        // Both values lie far outside the 0 to 6 range of the other Type codes, so they cannot
        // clash with them.
        val CANCEL1 = 4444 //取消我的最愛
        val CANCEL2 = 5555 //取消攔截名單
        val EDIT = 6 //編輯模式
    }

    object ActivitiesButtonType {
        val HIDE = 0
        val BROWSER = 1
        val SIGN_UP = 2 //我要報名
        val CHAT = 3 //即時諮詢
    }

    object Level {
        val NEW = 0 //非AA（含Google開通者）
        val ALL = -1 //全部會員
        val VIP = 1 //AA會員
        val SERVICE = 99 //客服
    }

    object Filter {
        val residence = 1 //居住地
        val constellation = 2 //星座
        val education = 3 //教育程度
    }

    object ChatMenu {
        val PERSONAL = 0 //個人資料
        val FAVORITE = 1 //我的最愛
        val BLOCK = 2 //攔截名單
        val REPORT = 3 //檢舉用戶
    }

    object Report {
        val TYPE_0 = 0 //0請選擇類別 1兩性騷擾 2現實性交易 3虛假資料 4其他
        val TYPE_1 = 1
        val TYPE_2 = 2
        val TYPE_3 = 3
    }
}
