/*
 * Request body in which the caller must supply all five check-time strings. The token defaults to
 * PreferencesUtil.instance.fcmToken, and unlike LoginRequest it carries no app_id.
 */
package com.dorlatia.network.request

import com.dorlatia.utils.PreferencesUtil

data class LoginWithTokenRequest(
    var friendship_check_time: String,
    var activity_check_time: String,
    var share_check_time: String,
    var project_check_time: String,
    var recommend_check_time: String,
    var token: String = PreferencesUtil.instance.fcmToken
)
