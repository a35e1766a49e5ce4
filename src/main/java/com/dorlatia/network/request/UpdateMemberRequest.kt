/*
 * Holds a member's editable profile fields and three image slots as a mutable data class extending
 * BaseRequest. Each image slot has its own delete flag.
 */
package com.dorlatia.network.request

/**
 * The image strings default to "" and the delete flags to false, so callers may pass only the
 * profile fields.
 */
data class UpdateMemberRequest(
        var nickname: String,
        var gender: Int,
        var birthday: String,
        var height: Int,
        var residence: Int,
        var education: Int,
        var constellation: Int,
        var job: String,
        var email: String,
        var introduction: String,
        var image_1: String = "",
        var image_2: String = "",
        var image_3: String = "",
        var is_delete_image_1: Boolean = false,
        var is_delete_image_2: Boolean = false,
        var is_delete_image_3: Boolean = false) : BaseRequest()
