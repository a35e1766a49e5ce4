/*
 * Login request body built from the caller's mobile and password, with app_id coming from
 * BaseRequest. The other fields have defaults: OS release and device model from Build, empty
 * check-time strings, fixed package and version strings, and a uuid and token read from
 * PreferencesUtil.
 */
package com.dorlatia.network.request

import android.os.Build
import com.dorlatia.utils.PreferencesUtil

data class LoginRequest(
    var mobile: String,
    var password: String,
    var model_os: String = Build.VERSION.RELEASE,
    var models: String = Build.MODEL,
    var friendship_check_time: String = "",
    var activity_check_time: String = "",
    var share_check_time: String = "",
    var project_check_time: String = "",
    var recommend_check_time: String = "",
    var uuid: String = PreferencesUtil.instance.getUUID(),
    var app_package_name: String = "com.dorlatia.xiyen",
    var app_version: String = "1.0.0",
    var token: String = PreferencesUtil.instance.fcmToken,
) : BaseRequest()
