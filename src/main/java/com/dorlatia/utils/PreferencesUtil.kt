/*
 * Keeps app settings and member session data in two private SharedPreferences files, reached
 * through one shared instance. Device-level values such as the remembered login, push token,
 * device UUID and cached configuration live in "appInit". Login data, profile, search history and
 * read times live in "memberInfo", so logout clears only those. Objects are stored as Gson JSON
 * strings and parsed again on every read. init must run before any other member, because both
 * preference fields are lateinit.
 */
package com.dorlatia.utils

import android.content.Context
import android.content.SharedPreferences
import com.dorlatia.network.response.InitialConfigResponse
import com.dorlatia.network.response.LoginResponse
import com.dorlatia.network.response.PreviewMydataResponse
import com.dorlatia.utils.model.SearchRecordData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * The private constructor makes the companion's instance the only object, so all callers share the
 * same preference handles.
 */
class PreferencesUtil private constructor() {
    private lateinit var spInit: SharedPreferences //初始設定
    private lateinit var spMember: SharedPreferences //會員資訊

    private val KEY_TMP_TYPE = "KEY_TMP_TYPE_2"
    private val KEY_LAYOUT_BG = "KEY_LAYOUT_BG_2"
    private val KEY_TMP_PHONE = "KEY_TMP_PHONE_2"
    private val KEY_TMP_PWD = "KEY_TMP_PWD_2"
    private val KEY_INIT_CONFIG = "KEY_INIT_CONFIG_2"
    private val KEY_INIT_UPDATE_TIME = "KEY_INIT_UPDATE_TIME_2"
    private val KEY_FCM_TOKEN = "KEY_FCM_TOKEN_2"
    private val KEY_PHONE = "KEY_PHONE_2"

    private val KEY_MEMBER_ID = "KEY_MEMBER_ID_2"
    private val KEY_UUID = "KEY_UUID_2"
    private val KEY_LOGIN_DATA = "KEY_LOGIN_DATA_2"
    private val KEY_MY_DATA = "KEY_MY_DATA_2"
    private val KEY_SEARCH_HISTORY = "KEY_SEARCH_HISTORY_2"
    private val KEY_CHAT_SOUND = "KEY_CHAT_SOUND_2"
    private val KEY_READ_TIME = "KEY_READ_TIME_2"

    companion object {
        val instance = PreferencesUtil()
    }

    /**
     * Until this runs, any accessor throws because both fields are still uninitialized.
     */
    fun init(context: Context) {
        spInit = context.getSharedPreferences("appInit", Context.MODE_PRIVATE)
        spMember = context.getSharedPreferences("memberInfo", Context.MODE_PRIVATE)
    }

    // 設定（spInit）開始
    private fun setInitString(key: String, value: String) {
        spInit.edit().putString(key, value).apply()
    }

    /**
     * Defaults to true, so remembering stays on until false is stored.
     */
    fun isRememberTmp() = spInit.getBoolean(KEY_TMP_TYPE, true)

    fun setRememberTmp(remember: Boolean) {
        val editor = spInit.edit()
        editor.putBoolean(KEY_TMP_TYPE, remember)
        editor.apply()
    }

    fun getTmpPhone(): String = spInit.getString(KEY_TMP_PHONE, "")!!

    fun setTmpPhone(phone: String) = setInitString(KEY_TMP_PHONE, phone)

    fun getTmpPwd(): String = spInit.getString(KEY_TMP_PWD, "")!!

    fun setTmpPwd(password: String) = setInitString(KEY_TMP_PWD, password)

    var fcmToken: String
    get() = spInit.getString(KEY_FCM_TOKEN, "")!!

    set(token) {
        val editor = spInit.edit()
        editor.putString(KEY_FCM_TOKEN, token)
        editor.apply()
    }

    fun cleanTmp() {
        setTmpPhone("")
        setTmpPwd("")
    }

    /**
     * App 裝置唯一代碼，尚未存在時重新產生並儲存
     */
    fun getUUID(): String {
        // The UUID lives in spInit, so logout does not clear it. It is generated once and reused
        // on later calls.
        var uuid = spInit.getString(KEY_UUID, "")
        if (uuid.isNullOrBlank()) {
            uuid = UUID.randomUUID().toString() //重新產生
            setUUID(uuid)
        }
        return uuid
    }

    private fun setUUID(uuid: String) {
        spInit.edit().putString(KEY_UUID, uuid).apply()
    }

    fun getLayoutBg(): String = spInit.getString(KEY_LAYOUT_BG, "")!!

    private fun setLayoutBg(url: String) = setInitString(KEY_LAYOUT_BG, url)

    private fun getInitialConfigDataString(): String = spInit.getString(KEY_INIT_CONFIG, "")!!

    var initialConfigData: InitialConfigResponse.InitialConfigData?
    set(data) {
        // A null argument is ignored and the earlier config stays. A non-null one also stores its
        // landing_page as the layout background.
        data?.let {
            setLayoutBg(it.landing_page) //背景
            setInitString(KEY_INIT_CONFIG, Gson().toJson(it)) //基本設定
        }
    }

    get() {
        // With nothing stored, this parses an empty string, which Gson returns as null.
        return Gson().fromJson(getInitialConfigDataString(), InitialConfigResponse.InitialConfigData::class.java)
    }

    var initUpdateTime: Long
    set(time) {
        spInit.edit().putLong(KEY_INIT_UPDATE_TIME, time).apply()
    }

    get() = spInit.getLong(KEY_INIT_UPDATE_TIME, 0)

    // 設定（spMember）開始
    private fun setMemberString(key: String, value: String) {
        spMember.edit().putString(key, value).apply()
    }

    /**
     * Derived from the stored login data, so this becomes false after logout clears that data.
     */
    val isLogin get() = token.isNotBlank()

    fun logout() = spMember.edit().clear().apply()

    private fun getLoginDataString(): String = spMember.getString(KEY_LOGIN_DATA, "")!!

    var loginData: LoginResponse.LoginData?
    set(data) {
        data?.let {
            setMemberString(
                KEY_LOGIN_DATA,
                Gson().toJson(it)
            )
        }
    }

    get() {
        return Gson().fromJson(getLoginDataString(), LoginResponse.LoginData::class.java)
    }

    /**
     * The number is appended to the key, so key 5 writes "KEY_READ_TIME_25". Each key keeps its
     * own last-read time.
     */
    fun setReadTime(key: Int) = spMember.edit().putString(KEY_READ_TIME + key, getCurrentTimeYMdHms()).apply()

    fun getReadTime(key: Int): String = spMember.getString(KEY_READ_TIME + key, "")!!

    /**MyData **/
    var myData: PreviewMydataResponse.MyData?
    set(data) {
        data?.let { setMemberString(KEY_MY_DATA, Gson().toJson(it)) }
    }

    get() = Gson().fromJson(spMember.getString(KEY_MY_DATA, ""), PreviewMydataResponse.MyData::class.java)

    val nickName get() = myData?.nickname ?: ""

    /**
     * Returns the first photo, or an empty string when there is no data, no list, or an empty
     * list.
     */
    val photo get() = myData?.photos?.let { if (it.isNotEmpty()) it.first() else "" } ?: ""

    val level get() = myData?.level ?: Constants.Level.NEW

    val memberId: Int get() {
        // A cached id above -1 is returned directly. Otherwise the id is copied from loginData
        // into its own key, and -1 means neither exists.
        val memberId = spMember.getInt(KEY_MEMBER_ID, -1)
        if (memberId > -1) return memberId

        loginData?.member_id?.let {
            spMember.edit().putInt(KEY_MEMBER_ID, it).apply()
            return it
        }
        return -1
    }

    val token get() = loginData?.token ?: ""

    val stickerCategory get() = initialConfigData?.sticker_list

    var phone: String
    get() = spMember.getString(KEY_PHONE, "")!!

    set(phone) = setMemberString(KEY_PHONE, phone)

    // search歷史資料
    fun setSearchRecordData(record: SearchRecordData) {
        val list = getSearchRecordData().toMutableList()
        // A record with the same text is removed first, so no duplicates appear. The new record
        // goes in front, followed by at most two older ones. For example, [a, b, c] plus b gives
        // [b, a, c], and plus d gives [d, a, b].
        list.removeAll { it.text == record.text }
        val listNew = mutableListOf<SearchRecordData>()
        listNew.add(record) //加到第一個
        list.forEach {
            if (listNew.size < 3) { //只保留三筆
                listNew.add(it)
            }
        }

        setMemberString(KEY_SEARCH_HISTORY, Gson().toJson(listNew))
    }

    fun getSearchRecordData(): List<SearchRecordData> {
        // The "[]" default makes an empty history parse to an empty list instead of null.
        val json = spMember.getString(KEY_SEARCH_HISTORY, "[]")
        return Gson().fromJson(json, object : TypeToken<List<SearchRecordData?>?>() {}.type)
    }

    /**
     * Defaults to true and is stored in spMember, so logout turns chat sound back on.
     */
    var isChatSoundTurn: Boolean
    get() = spMember.getBoolean(KEY_CHAT_SOUND, true)

    set(isChecked) {
        val editor = spMember.edit()
        editor.putBoolean(KEY_CHAT_SOUND, isChecked)
        editor.apply()
    }
}
